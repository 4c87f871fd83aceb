package candle.fw.pres;

import candle.fw.model.PropertySet;

/**
 * One row of an event flyover, the list of the events of a navigator node shown over its event
 * indicator. It holds the event's properties (situation "-1020", origin "-16502", atomize
 * "-16503", delta status "-16506", "ISITSTSH.*") and the node's model under "-13029", so that
 * an action taken on the row acts on that event; its type is that of an event ("EVENT"). It is
 * no PBasedModel: the event actions take a model for an event node of the tree.
 */
public class EventFlyoverRow extends PropertySet {

    /** An empty row of an event. */
    public EventFlyoverRow() {
        putProperty("-1021", "EVENT");
    }
}
