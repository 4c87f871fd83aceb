/*
 * Stand-in for the maker's panel builder library (candle.kjr.panel): one entry of a panel data
 * pool.
 */
package candle.kjr.panel;

import com.objectspace.jgl.Array;

/**
 * The initial, current and default value of one pool entry, kept in slots 0, 1 and 2 of the
 * array it is given.
 */
public class PanelDataElement {
    private final Array values;

    /** Uses values (at least three slots) as its storage. */
    public PanelDataElement(Array values) {
        this.values = values;
    }

    public Object getInitialValue() {
        return values.at(0);
    }

    public void setInitialValue(Object value) {
        values.put(0, value);
    }

    public Object getCurrentValue() {
        return values.at(1);
    }

    public void setCurrentValue(Object value) {
        values.put(1, value);
    }

    public Object getDefaultValue() {
        return values.at(2);
    }

    public void setDefaultValue(Object value) {
        values.put(2, value);
    }
}
