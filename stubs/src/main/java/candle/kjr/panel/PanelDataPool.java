/*
 * Stand-in for the maker's panel builder library (candle.kjr.panel): the data pool that a CPanel
 * reads its components' values from and writes them back to.
 */
package candle.kjr.panel;

/**
 * A pool of named panel values. Each name has an initial value (what the panel shows) and a
 * current value (what the panel returns).
 */
public interface PanelDataPool {

    /** Returns the initial value of name, or null. */
    Object getInitialValue(String name);

    /** Stores the initial value of name. */
    void setInitialValue(String name, Object value);

    /** Returns the current value of name, or null. */
    Object getCurrentValue(String name);

    /** Stores the current value of name. */
    void setCurrentValue(String name, Object value);

    /** True when any current value differs from its initial value. */
    boolean isDirty();

    /** Copies each initial value to the current value. */
    void setCurrentValuesFromInitial();
}
