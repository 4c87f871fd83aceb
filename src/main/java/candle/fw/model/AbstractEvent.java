package candle.fw.model;

import java.io.Serializable;

/**
 * Base of the events that event observers hand to event handlers.
 */
public abstract class AbstractEvent implements Serializable {

    private static final long serialVersionUID = 262144L;
}
