package candle.fw.model;

/**
 * An error about a property-based object, described by an error code, a description and a set
 * of error properties.
 */
public class PBasedException extends Exception {

    private static final long serialVersionUID = 262144L;

    private Number code;
    private String description;
    private PropertySet properties = new PropertySet();

    /**
     * @param description the description (the message)
     */
    public PBasedException(String description) {
        super(description);
        this.description = description;
    }

    /**
     * @param objectId the id of the object concerned ("-1020"), may be null
     * @param code the error code, may be null
     * @param description the description, may be null
     */
    public PBasedException(Object objectId, Number code, String description) {
        this(description);
        this.code = code;
        if (objectId != null) {
            properties.putProperty("-1020", objectId);
        }
    }

    /** @return the error code, or null */
    public Number getCode() {
        return code;
    }

    /** @return the description, or null */
    public String getDescription() {
        return description;
    }

    /** @return the error properties */
    public PBased getProperties() {
        return properties;
    }

    /**
     * @param name a property name
     * @return its value, or null
     */
    public Object getProperty(String name) {
        return properties.getProperty(name);
    }

    /**
     * Sets an error property.
     *
     * @param name the name
     * @param value the value
     * @return the previous value
     */
    public Object putProperty(String name, Object value) {
        return properties.putProperty(name, value);
    }
}
