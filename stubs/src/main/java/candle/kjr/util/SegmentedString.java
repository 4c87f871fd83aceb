/*
 * Stand-in for the runtime library's segmented string: a list of string segments that is
 * written as one string, the segments joined by a delimiter.
 */
package candle.kjr.util;

import java.util.Vector;

/**
 * A string made of segments.
 */
public class SegmentedString {

    /** The delimiter that toString puts between segments. */
    public static final char DEFAULT_DELIMITER = '/';

    private final Vector segments = new Vector();

    /**
     * Creates an empty segmented string.
     */
    public SegmentedString() {
    }

    /**
     * Creates a segmented string whose first segment is the given string.
     *
     * @param first the first segment
     */
    public SegmentedString(String first) {
        pushBack(first);
    }

    /**
     * Appends a segment.
     *
     * @param segment the segment
     */
    public void pushBack(String segment) {
        segments.addElement(segment);
    }

    /**
     * Removes and returns the first segment.
     *
     * @return the first segment
     * @throws java.util.NoSuchElementException when there is none
     */
    public String popFront() {
        String first = (String) segments.firstElement();
        segments.removeElementAt(0);
        return first;
    }

    /**
     * Replaces the segments by the parts of a string split at a delimiter.
     *
     * @param text the string
     * @param delimiter the delimiter
     */
    public void setFromDelimitedString(String text, char delimiter) {
        segments.removeAllElements();
        int start = 0;
        int end;
        while ((end = text.indexOf(delimiter, start)) >= 0) {
            segments.addElement(text.substring(start, end));
            start = end + 1;
        }
        segments.addElement(text.substring(start));
    }

    /**
     * Returns the segments joined by the default delimiter.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < segments.size(); i++) {
            if (i > 0) {
                buf.append(DEFAULT_DELIMITER);
            }
            buf.append(segments.elementAt(i));
        }
        return buf.toString();
    }
}
