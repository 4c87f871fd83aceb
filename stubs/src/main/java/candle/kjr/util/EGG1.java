/*
 * Stand-in for the runtime library's key-store encoding: turns a stored user id or password
 * into a scrambled form and back. Cipher 0 leaves the text clear; any other cipher writes each
 * character, mixed with a key that changes along the string, as four hex digits.
 */
package candle.kjr.util;

/**
 * Reversible scrambling of stored key strings.
 */
public class EGG1 {

    /** The cipher that leaves text as it is. */
    public static final int CLEAR = 0;

    /**
     * Scrambles a string.
     *
     * @param text the clear text
     * @param cipher CLEAR, or any other value to scramble
     * @return the scrambled text
     */
    public static String scramble(String text, int cipher) {
        if (cipher == CLEAR) {
            return text;
        }
        StringBuffer buf = new StringBuffer(text.length() * 4);
        for (int i = 0; i < text.length(); i++) {
            String hex = Integer.toHexString(0x10000 | (text.charAt(i) ^ key(i, cipher)));
            buf.append(hex.substring(1));
        }
        return buf.toString();
    }

    /**
     * Restores a string that scramble made with the same cipher.
     *
     * @param text the scrambled text
     * @param cipher the cipher it was scrambled with
     * @return the clear text
     * (text that is not in the scrambled form is returned as it is)
     */
    public static String unScramble(String text, int cipher) {
        if (cipher == CLEAR) {
            return text;
        }
        // Text that is not in the scrambled form (callers also pass plain ids) comes back as it is.
        if (text.length() % 4 != 0 || !text.matches("[0-9a-fA-F]*")) {
            return text;
        }
        StringBuffer buf = new StringBuffer(text.length() / 4);
        for (int i = 0; i < text.length() / 4; i++) {
            int c = Integer.parseInt(text.substring(i * 4, i * 4 + 4), 16);
            buf.append((char) (c ^ key(i, cipher)));
        }
        return buf.toString();
    }

    /** Returns the 16-bit key for the character at an index. */
    private static int key(int index, int cipher) {
        return (0x5A3C + index * 0x9E5 + cipher * 0x1F1) & 0xFFFF;
    }
}
