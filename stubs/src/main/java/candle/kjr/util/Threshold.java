/*
 * Stand-in for the runtime library's threshold: a severity state with its id, display name,
 * severity level and colours.
 */
package candle.kjr.util;

import java.awt.Color;
import java.awt.Image;

/**
 * A severity state. Two thresholds are equal when their ids (ignoring case) and levels match.
 */
public class Threshold {

    private final String id;
    private final String name;
    private final Color background;
    private final Color foreground;
    private final Integer level;

    /**
     * Creates a threshold.
     *
     * @param id the id it is looked up by
     * @param name the display name
     * @param background the background colour
     * @param foreground the text colour
     * @param level the severity level
     * @param image its image, or null (not read by the client)
     * @param smallImage its small image, or null (not read by the client)
     */
    public Threshold(String id, String name, Color background, Color foreground, int level, Image image,
            Image smallImage) {
        this.id = id;
        this.name = name;
        this.background = background;
        this.foreground = foreground;
        this.level = Integer.valueOf(level);
    }

    /** Creates a threshold with black text. */
    public Threshold(String id, String name, Color background, int level, Image image, Image smallImage) {
        this(id, name, background, Color.black, level, image, smallImage);
    }

    /** Creates a threshold with black text and no images. */
    public Threshold(String id, String name, Color background, int level) {
        this(id, name, background, Color.black, level, null, null);
    }

    /** Creates a threshold whose id is its name. */
    public Threshold(String name, Color background, Color foreground, int level, Image image) {
        this(name, name, background, foreground, level, image, null);
    }

    /** Creates a threshold whose id is its name, with black text and no images. */
    public Threshold(String name, Color background, int level) {
        this(name, name, background, Color.black, level, null, null);
    }

    /** Returns the id. */
    public String id() {
        return id;
    }

    /** Returns the display name. */
    public String name() {
        return name;
    }

    /** Returns the severity level. */
    public Integer severityLevel() {
        return level;
    }

    /** Returns the background colour. */
    public Color backgroundColor() {
        return background;
    }

    /** Returns the text colour. */
    public Color foregroundColor() {
        return foreground;
    }

    /** Returns the colour that a colour combo box shows for this threshold. */
    public Color getColorForColorCombo() {
        return background;
    }

    /** Returns the name that a colour combo box shows for this threshold. */
    public String getNameForColorCombo() {
        return name;
    }

    public boolean equals(Object other) {
        return (other instanceof Threshold) && ((Threshold) other).id.equalsIgnoreCase(id)
            && ((Threshold) other).level.equals(level);
    }

    public int hashCode() {
        return id.toLowerCase().hashCode() ^ level.intValue();
    }

    /** Returns the display name. */
    public String toString() {
        return name;
    }
}
