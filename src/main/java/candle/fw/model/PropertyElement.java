package candle.fw.model;

import java.io.Serializable;
import java.util.BitSet;

/**
 * One property of a property set: its name, its value and a set of attribute flags (bit
 * indexes; for example 4 keeps a change from being notified to the model's listeners).
 */
public class PropertyElement implements Serializable {

    private static final long serialVersionUID = 262144L;

    /** Attribute that keeps the changes of this element from being notified. */
    public static final int NO_NOTIFY = 4;

    private String name;
    private Object value;
    private BitSet attributes;

    /**
     * Constructs an element without attributes.
     *
     * @param name the property name
     * @param value the value
     */
    public PropertyElement(String name, Object value) {
        this(name, value, null);
    }

    /**
     * Constructs an element.
     *
     * @param name the property name
     * @param value the value
     * @param attributes the attribute flags, may be null
     */
    public PropertyElement(String name, Object value, BitSet attributes) {
        if (name == null) {
            throw new NullPointerException();
        }
        this.name = name;
        this.value = value;
        this.attributes = attributes == null ? new BitSet() : attributes;
    }

    /**
     * Copy constructor: the copy shares the value and has its own attributes.
     *
     * @param source the element to copy
     */
    public PropertyElement(PropertyElement source) {
        this(source.name, source.value, (BitSet) source.attributes.clone());
    }

    /** @return the property name */
    public String getName() {
        return name;
    }

    /** @return the value */
    public Object getValue() {
        return value;
    }

    /**
     * Sets the value.
     *
     * @param value the new value
     * @return the previous value
     */
    public Object setValue(Object value) {
        Object old = this.value;
        this.value = value;
        return old;
    }

    /** @param attribute the attribute (bit index) to set */
    public void setAttribute(int attribute) {
        attributes.set(attribute);
    }

    /** @param attribute the attribute (bit index) to clear */
    public void removeAttribute(int attribute) {
        attributes.clear(attribute);
    }

    /**
     * @param attribute the attribute (bit index)
     * @return true when the attribute is set
     */
    public boolean hasAttribute(int attribute) {
        return attributes.get(attribute);
    }

    /** @return the attribute flags */
    public BitSet getAttributes() {
        return attributes;
    }

    public String toString() {
        return name + "=" + value;
    }
}
