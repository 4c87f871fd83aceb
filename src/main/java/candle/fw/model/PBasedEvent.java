package candle.fw.model;

import java.util.Enumeration;
import java.util.EventObject;

/**
 * Tells a listener about a change of a property-based model. The event is itself property
 * based: "-15030" names the property (or the kind of change), "-15040" holds the new value and
 * "-15000" the element concerned (for example the column added to or removed from a table).
 * The source is the model that changed.
 */
public class PBasedEvent extends EventObject implements PBased {

    private static final long serialVersionUID = 262144L;

    private PropertySet properties = new PropertySet(3);

    /**
     * Constructs an event.
     *
     * @param source the model that changed
     * @param name the name of the property changed, or of the kind of change
     * @param value the new value, may be null
     * @param element the element concerned, may be null
     */
    public PBasedEvent(Object source, String name, Object value, Object element) {
        super(source);
        properties.putProperty("-15030", name);
        properties.putProperty("-15040", value);
        properties.putProperty("-15000", element);
    }

    public Object getProperty(String name) {
        return properties.getProperty(name);
    }

    public Object getProperty(String name, boolean affinity) {
        return properties.getProperty(name);
    }

    public Object getProperty(String name, Object defaultValue) {
        return properties.getProperty(name, defaultValue);
    }

    public Object getProperty(String name, Object defaultValue, boolean affinity) {
        return properties.getProperty(name, defaultValue);
    }

    public PropertyElement getPropertyElement(String name) {
        return properties.getPropertyElement(name);
    }

    public int propertyCount() {
        return properties.propertyCount();
    }

    public boolean containsProperty(String name) {
        return properties.containsProperty(name);
    }

    public Enumeration propertyNames() {
        return properties.propertyNames();
    }

    public Enumeration propertyElements() {
        return properties.propertyElements();
    }

    public PBased getProperties() {
        return properties;
    }

    public PBased getOverridingProperties() {
        return null;
    }
}
