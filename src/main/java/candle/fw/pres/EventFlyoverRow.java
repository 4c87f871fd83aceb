package candle.fw.pres;

import candle.fw.model.PBasedModel;

/**
 * One row of an event flyover, the list of the events of a navigator node shown over its event
 * indicator. It holds the event's properties (situation "-1020", origin "-16502", atomize
 * "-16503", delta status "-16506", "ISITSTSH.*") and the node's model under "-13029", so that
 * an action taken on the row acts on that event.
 */
public class EventFlyoverRow extends PBasedModel {
}
