package candle.fw.pres.adapters;

/**
 * Helpers shared by the chart and gauge adapters.
 */
public final class ChartUtility {

    private ChartUtility() {
    }

    /**
     * Removes the control characters, such as the line breaks of a multi-line column caption,
     * from a label.
     *
     * @param text the label, may be null
     * @param replaceWithSpace true to put one space for each run of control characters (none at
     *            the ends), false to drop them
     * @return the label without control characters, or null for null
     */
    public static String removeControlCharacters(String text, boolean replaceWithSpace) {
        if (text == null)
            return null;
        StringBuffer sb = new StringBuffer(text.length());
        boolean pending = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isISOControl(c)) {
                pending = replaceWithSpace && sb.length() > 0;
            } else {
                if (pending)
                    sb.append(' ');
                pending = false;
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
