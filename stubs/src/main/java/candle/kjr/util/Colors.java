/*
 * Stand-in for the runtime library's colour helpers: a palette of named colours, colour
 * strings ("red-green-blue" with components 0-255, or a palette name) and the look-and-feel
 * colours of dialogs, tables and borders.
 */
package candle.kjr.util;

import java.awt.Color;
import java.util.StringTokenizer;

import javax.swing.UIManager;

/**
 * Colour palette and colour strings.
 */
public class Colors {

    /** The palette: name and colour string of each entry. */
    private static final String[][] PALETTE = {
        { "Black", "0-0-0" },
        { "Blue", "0-0-255" },
        { "Cyan", "0-255-255" },
        { "DarkGray", "64-64-64" },
        { "Gray", "128-128-128" },
        { "Green", "0-255-0" },
        { "LightGray", "192-192-192" },
        { "Magenta", "255-0-255" },
        { "Orange", "255-200-0" },
        { "Pink", "255-175-175" },
        { "Red", "255-0-0" },
        { "White", "255-255-255" },
        { "Yellow", "255-255-0" },
    };

    /** Returns the number of palette entries. */
    public static int getColorListLength() {
        return PALETTE.length;
    }

    /**
     * Returns a palette entry's field.
     *
     * @param index the entry
     * @param field 0 for its name, 1 for its colour string
     * @return the field
     */
    public static String getColor(int index, int field) {
        return PALETTE[index][field];
    }

    /**
     * Returns the colour string of a colour.
     *
     * @param color the colour
     * @return "red-green-blue"
     */
    public static String buildColorString(Color color) {
        return color.getRed() + "-" + color.getGreen() + "-" + color.getBlue();
    }

    /**
     * Maps a colour string to the name of the palette entry of the same colour.
     *
     * @param colorString a colour string
     * @return the palette name, or the string itself when no entry has that colour
     */
    public static String mapColor(String colorString) {
        Color color = parseColor(colorString);
        for (int i = 0; color != null && i < PALETTE.length; i++) {
            if (color.equals(parseColor(PALETTE[i][1]))) {
                return PALETTE[i][0];
            }
        }
        return colorString;
    }

    /**
     * Parses a colour string.
     *
     * @param colorString a palette name (any case) or "red-green-blue"
     * @return the colour, or null when the string is neither
     */
    public static Color parseColor(String colorString) {
        if (colorString == null) {
            return null;
        }
        for (int i = 0; i < PALETTE.length; i++) {
            if (PALETTE[i][0].equalsIgnoreCase(colorString.trim())) {
                colorString = PALETTE[i][1];
            }
        }
        StringTokenizer st = new StringTokenizer(colorString, "-");
        if (st.countTokens() != 3) {
            return null;
        }
        try {
            return new Color(Integer.parseInt(st.nextToken().trim()), Integer.parseInt(st.nextToken().trim()),
                Integer.parseInt(st.nextToken().trim()));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Returns the text colour of border titles. */
    public static Color borderTextForeground() {
        return uiColor("TitledBorder.titleColor", Color.black);
    }

    /** Returns the background of dialogs. */
    public static Color dialogBackground() {
        return uiColor("Panel.background", Color.lightGray);
    }

    /** Returns the background of tables. */
    public static Color tableBackground() {
        return uiColor("Table.background", Color.white);
    }

    /** Returns the text colour of tables. */
    public static Color tableText() {
        return uiColor("Table.foreground", Color.black);
    }

    /** Returns a look-and-feel colour as a plain colour, or the fallback when it has none. */
    private static Color uiColor(String key, Color fallback) {
        Color c = UIManager.getColor(key);
        return (c != null) ? new Color(c.getRGB()) : fallback;
    }
}
