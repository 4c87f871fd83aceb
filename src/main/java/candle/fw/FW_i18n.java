package candle.fw;

/**
 * Conversions of text that must cross an 8-bit channel: a CORBA string, or an input stream that
 * keeps only the low eight bits of each character.
 */
public final class FW_i18n {

    private FW_i18n() {
    }

    /**
     * Converts a string to ASCII. Each character above 127 becomes the numeric character
     * reference "&amp;#n;" (n decimal), which an HTML renderer shows as the character and
     * {@link #ascii2s} turns back. ASCII characters pass unchanged.
     *
     * @param s the text, may be null
     * @return the ASCII text, or null for null
     */
    public static String s2Ascii(String s) {
        if (s == null)
            return null;
        StringBuffer sb = null;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c > 127) {
                if (sb == null)
                    sb = new StringBuffer(s.substring(0, i));
                sb.append("&#").append((int) c).append(';');
            } else if (sb != null) {
                sb.append(c);
            }
        }
        return sb == null ? s : sb.toString();
    }

    /**
     * The inverse of {@link #s2Ascii}: each numeric character reference "&amp;#n;" whose value
     * is above 127 becomes its character again.
     *
     * @param s the ASCII text, may be null
     * @return the text, or null for null
     */
    public static String ascii2s(String s) {
        if (s == null || s.indexOf("&#") < 0)
            return s;
        StringBuffer sb = new StringBuffer(s.length());
        int i = 0;
        while (i < s.length()) {
            int end = s.startsWith("&#", i) ? s.indexOf(';', i + 2) : -1;
            if (end > i + 2) {
                try {
                    int c = Integer.parseInt(s.substring(i + 2, end));
                    if (c > 127 && c <= Character.MAX_VALUE) {
                        sb.append((char) c);
                        i = end + 1;
                        continue;
                    }
                } catch (NumberFormatException e) {
                }
            }
            sb.append(s.charAt(i++));
        }
        return sb.toString();
    }
}
