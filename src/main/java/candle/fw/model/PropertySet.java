package candle.fw.model;

import candle.kjr.util.Typed;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * A set of properties kept in the order they were first put. Enumerations are taken from a
 * snapshot, so the set may be changed while one is walked. The elements are live: changing
 * the value of an enumerated element changes the set.
 */
public class PropertySet implements MutablePBased, Model, Typed {

    private static final long serialVersionUID = 262144L;

    private LinkedHashMap elements;

    /**
     * Constructs an empty set.
     */
    public PropertySet() {
        this(8);
    }

    /**
     * Constructs an empty set.
     *
     * @param capacity the number of properties expected
     */
    public PropertySet(int capacity) {
        elements = new LinkedHashMap(Math.max(capacity, 1) * 2);
    }

    /**
     * Constructs a set holding copies of the elements of another object; the values are shared.
     *
     * @param source the properties to copy
     */
    public PropertySet(PBased source) {
        this();
        setProperties(source);
    }

    //----------
    // Reading

    public synchronized Object getProperty(String name) {
        PropertyElement element = (PropertyElement) elements.get(name);
        return element == null ? null : element.getValue();
    }

    public Object getProperty(String name, boolean affinity) {
        return getProperty(name);
    }

    public Object getProperty(String name, Object defaultValue) {
        Object value = getProperty(name);
        return value == null ? defaultValue : value;
    }

    public Object getProperty(String name, Object defaultValue, boolean affinity) {
        return getProperty(name, defaultValue);
    }

    public synchronized PropertyElement getPropertyElement(String name) {
        return (PropertyElement) elements.get(name);
    }

    public synchronized int propertyCount() {
        return elements.size();
    }

    /** @return true when the set holds no property */
    public boolean isEmpty() {
        return propertyCount() == 0;
    }

    public synchronized boolean containsProperty(String name) {
        return elements.containsKey(name);
    }

    public synchronized Enumeration propertyNames() {
        return new Vector(elements.keySet()).elements();
    }

    public synchronized Enumeration propertyElements() {
        return new Vector(elements.values()).elements();
    }

    /** @return this set */
    public PBased getProperties() {
        return this;
    }

    /** @return null: a property set has no overriding properties */
    public PBased getOverridingProperties() {
        return null;
    }

    /**
     * The type is the "-1021A" property, or "-1021" when that is absent.
     *
     * @return the type, or null
     */
    public String getType() {
        Object type = getProperty("-1021A");
        if (type == null) {
            type = getProperty("-1021");
        }
        return (String) type;
    }

    //----------
    // Changing

    public synchronized Object putProperty(String name, Object value) {
        if (name == null) {
            throw new NullPointerException();
        }
        PropertyElement element = (PropertyElement) elements.get(name);
        if (element != null) {
            return element.setValue(value);
        }
        elements.put(name, new PropertyElement(name, value));
        return null;
    }

    public Object putProperty(String name, Object value, boolean affinity) {
        return putProperty(name, value);
    }

    public synchronized Object putPropertyElement(PropertyElement element) {
        PropertyElement old = (PropertyElement) elements.put(element.getName(), element);
        return old == null ? null : old.getValue();
    }

    public synchronized Object removeProperty(String name) {
        PropertyElement old = (PropertyElement) elements.remove(name);
        return old == null ? null : old.getValue();
    }

    /**
     * Replaces the properties of this set with copies of the elements of another object.
     *
     * @param source the properties to take; null empties the set
     */
    public void setProperties(PBased source) {
        Vector copies = copyElements(source);
        synchronized (this) {
            elements.clear();
            for (int i = 0; i < copies.size(); i++) {
                PropertyElement e = (PropertyElement) copies.elementAt(i);
                elements.put(e.getName(), e);
            }
        }
    }

    /**
     * Adds copies of the elements of another object that this set does not hold yet; the
     * properties already here are kept.
     *
     * @param source the properties to add, may be null
     */
    public void addProperties(PBased source) {
        Vector copies = copyElements(source);
        synchronized (this) {
            for (int i = 0; i < copies.size(); i++) {
                PropertyElement e = (PropertyElement) copies.elementAt(i);
                if (!elements.containsKey(e.getName())) {
                    elements.put(e.getName(), e);
                }
            }
        }
    }

    /**
     * Removes every property.
     */
    public synchronized void clear() {
        elements.clear();
    }

    //----------
    // Copies

    public Object cloneShallow() throws CloneNotSupportedException {
        PropertySet copy = new PropertySet(propertyCount());
        copy.setProperties(this);
        return copy;
    }

    /**
     * Copies the set and every value in it; a value that cannot be copied is shared.
     *
     * @return the copy, a PropertySet
     */
    public Object cloneDeep() throws CloneNotSupportedException {
        PropertySet copy = new PropertySet(propertyCount());
        for (Enumeration e = propertyElements(); e.hasMoreElements(); ) {
            PropertyElement element = new PropertyElement((PropertyElement) e.nextElement());
            element.setValue(copyValue(element.getValue()));
            copy.putPropertyElement(element);
        }
        return copy;
    }

    public Object clone() {
        try {
            return cloneShallow();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    /**
     * Returns a deep copy of a value: a Model copies itself, other values go through
     * serialization. Immutable values, and values that cannot be copied, are returned as is.
     */
    static Object copyValue(Object value) {
        if (value == null || value instanceof String || value instanceof Number
            || value instanceof Boolean || value instanceof Character) {
            return value;
        }
        Object copy = null;
        try {
            copy = value instanceof Model ? ((Model) value).cloneDeep() : ObjectCloneHelper.cloneDeep(value);
        } catch (Exception e) {
        }
        return copy == null ? value : copy;
    }

    private static Vector copyElements(PBased source) {
        Vector copies = new Vector();
        if (source != null) {
            for (Enumeration e = source.propertyElements(); e.hasMoreElements(); ) {
                copies.addElement(new PropertyElement((PropertyElement) e.nextElement()));
            }
        }
        return copies;
    }

    //----------
    // Object

    /**
     * Two sets are equal when they hold the same names with equal values.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PropertySet)) {
            return false;
        }
        PropertySet other = (PropertySet) obj;
        if (other.propertyCount() != propertyCount()) {
            return false;
        }
        for (Enumeration e = propertyElements(); e.hasMoreElements(); ) {
            PropertyElement element = (PropertyElement) e.nextElement();
            if (!other.containsProperty(element.getName())) {
                return false;
            }
            Object v1 = element.getValue();
            Object v2 = other.getProperty(element.getName());
            if (v1 == null ? v2 != null : !v1.equals(v2)) {
                return false;
            }
        }
        return true;
    }

    public int hashCode() {
        int hash = 0;
        for (Enumeration e = propertyNames(); e.hasMoreElements(); ) {
            hash += e.nextElement().hashCode();
        }
        return hash;
    }

    public synchronized String toString() {
        StringBuffer buf = new StringBuffer("{");
        for (Iterator i = elements.values().iterator(); i.hasNext(); ) {
            buf.append(i.next());
            if (i.hasNext()) {
                buf.append(", ");
            }
        }
        return buf.append('}').toString();
    }
}
