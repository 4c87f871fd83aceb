package candle.fw.model;

/**
 * A change of state of a managed object, made from one row of a state event table.
 */
public class StateEvent extends AbstractEvent {

    private static final long serialVersionUID = 262144L;

    /** Sequence number of the event within its table. */
    public int objectSeqno;
    /** Id of the object. */
    public String objectId;
    /** Type of the object. */
    public String objectType;
    /** Name of the object. */
    public String objectName;
    /** Name of the state. */
    public String stateName;
    /** Severity of the state. */
    public Integer severity;
    /** Operation (action) of the change; 3 is a deletion. */
    public int operation;
    /** Acknowledgement of the event. */
    public int acknowledged;
    /** Acknowledgement of the state. */
    public int stateAcknowledged;
    /** Severity of the object. */
    public Integer objectSeverity;
    /** The mapped event the row came from. */
    public MappedEvent eventInfo;
}
