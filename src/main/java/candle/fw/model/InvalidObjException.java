package candle.fw.model;

/**
 * A property object does not describe a valid object: a property it needs is missing or wrong,
 * or the object it names cannot be built.
 */
public class InvalidObjException extends PBasedException {

    private static final long serialVersionUID = 262144L;

    private Object object;

    /**
     * @param message the description
     */
    public InvalidObjException(String message) {
        super(message);
    }

    /**
     * @param object the invalid object
     */
    public InvalidObjException(Object object) {
        this(-100, object, null);
    }

    /**
     * @param code the error code (-101 a property is missing, -102 the object is of a wrong kind)
     * @param object the invalid object
     * @param property the property at fault, may be null
     */
    public InvalidObjException(int code, Object object, String property) {
        super(object instanceof PBased ? ((PBased) object).getProperty("-1020") : null, new Integer(code),
            "Invalid object" + (property == null ? "" : ", property " + property));
        this.object = object;
        if (property != null) {
            putProperty("-1022", property);
        }
    }

    /** @return the invalid object, or null */
    public Object getObject() {
        return object;
    }
}
