package candle.fw.model;

/**
 * A property-based object whose properties can be changed.
 */
public interface MutablePBased extends PBased {

    /**
     * Sets a property. An existing property keeps its element (and attributes) and gets the
     * new value.
     *
     * @param name the property name
     * @param value the value, may be null
     * @return the previous value, or null
     */
    Object putProperty(String name, Object value);

    /**
     * Sets a property, into the overriding properties when allowed and they hold it.
     *
     * @param name the property name
     * @param value the value
     * @param affinity true to write an overriding value
     * @return the previous value, or null
     */
    Object putProperty(String name, Object value, boolean affinity);

    /**
     * Puts a property element, replacing the element of the same name.
     *
     * @param element the element
     * @return the previous value, or null
     */
    Object putPropertyElement(PropertyElement element);

    /**
     * Removes a property.
     *
     * @param name the property name
     * @return the removed value, or null
     */
    Object removeProperty(String name);

    /**
     * Makes the properties of this object copies of the elements of another object.
     *
     * @param properties the properties to take
     */
    void setProperties(PBased properties);
}
