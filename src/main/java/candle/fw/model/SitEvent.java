package candle.fw.model;

/**
 * A situation event: the table of situation status rows it carries.
 */
public class SitEvent extends AbstractEvent {

    private static final long serialVersionUID = 262144L;

    /** The situation status rows. */
    public PBasedTable eventData;
}
