package candle.fw.model;

/**
 * A change of availability of a managed object.
 */
public class AvailabilityEvent extends AbstractEvent {

    private static final long serialVersionUID = 262144L;

    /** Id of the object. */
    public String objectId;
    /** Type of the object. */
    public String objectType;
    /** The change; 2 means the object became available. */
    public int objectAction;
    /** Id of the context concerned. */
    public int contextId;
}
