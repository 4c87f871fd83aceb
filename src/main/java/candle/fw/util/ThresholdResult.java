package candle.fw.util;

import com.objectspace.jgl.Array;

/**
 * One expression list of a {@link ThresholdDefinition} that matched a row.
 */
public class ThresholdResult {

    /** The id of the matching list, its threshold severity. */
    public int id;

    /** The position of the list within the definition. */
    public int index;

    /** The ids of the non-blank predicates of the list, the attributes they test. */
    public Array predicateIDS;

    /** The text of the list. */
    public String predicates;
}
