package candle.fw.model;

/**
 * A change of the topology under an entity: a node added to or removed from a parent.
 */
public class TopologyChangeEvent extends AbstractEvent {

    private static final long serialVersionUID = 262144L;

    /** The kind of change. */
    public int action;
    /** Id of the entity observed. */
    public String entityId;
    /** Type of the entity observed. */
    public String entityType;
    /** Id of the node changed. */
    public String nodeId;
    /** Type of the node changed. */
    public String nodeType;
    /** Id of the parent node, or null. */
    public String parentId;
    /** Type of the parent node, or null. */
    public String parentType;
}
