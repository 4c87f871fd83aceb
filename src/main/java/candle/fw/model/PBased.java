package candle.fw.model;

import java.util.Enumeration;

/**
 * A property-based object: a set of named values (properties) that can be read.
 * <p>
 * Property names are strings, most of them numeric ids such as "-1020" (id), "-1021" (class or
 * object type), "-1021A" (kfw type) and "-1022" (name).
 */
public interface PBased {

    /**
     * Returns the value of a property.
     *
     * @param name the property name
     * @return the value, or null when the property is absent
     */
    Object getProperty(String name);

    /**
     * Returns the value of a property, taking an overriding value first when one is allowed.
     *
     * @param name the property name
     * @param affinity true to look in the overriding properties first
     * @return the value, or null when the property is absent
     */
    Object getProperty(String name, boolean affinity);

    /**
     * Returns the value of a property, or a default value when it is absent or null.
     *
     * @param name the property name
     * @param defaultValue the value returned when the property is absent
     * @return the value or defaultValue
     */
    Object getProperty(String name, Object defaultValue);

    /**
     * Returns the value of a property, taking an overriding value first when one is allowed, or
     * a default value when it is absent.
     *
     * @param name the property name
     * @param defaultValue the value returned when the property is absent
     * @param affinity true to look in the overriding properties first
     * @return the value or defaultValue
     */
    Object getProperty(String name, Object defaultValue, boolean affinity);

    /**
     * Returns the element (name, value and attributes) that holds a property.
     *
     * @param name the property name
     * @return the element, or null when the property is absent
     */
    PropertyElement getPropertyElement(String name);

    /**
     * @return the number of properties
     */
    int propertyCount();

    /**
     * @param name the property name
     * @return true when the property is present
     */
    boolean containsProperty(String name);

    /**
     * @return an enumeration of the property names (Strings)
     */
    Enumeration propertyNames();

    /**
     * @return an enumeration of the property elements (PropertyElement)
     */
    Enumeration propertyElements();

    /**
     * @return the properties of this object as a property set
     */
    PBased getProperties();

    /**
     * @return the properties that override the properties of this object, or null
     */
    PBased getOverridingProperties();
}
