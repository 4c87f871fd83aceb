package candle.fw.model;

import candle.fw.util.ListenerEvent;

/**
 * Tells that a model was selected, opened or loaded, or that an event of a model was selected.
 */
public class ModelEvent extends ListenerEvent {

    private static final long serialVersionUID = 262144L;

    private PBased model;
    private PBased event;

    /**
     * @param source the object that sends the event
     * @param model the model concerned
     */
    public ModelEvent(Object source, PBased model) {
        this(source, null, model);
    }

    /**
     * @param source the object that sends the event
     * @param event the event selected in the model, may be null
     * @param model the model concerned
     */
    public ModelEvent(Object source, PBased event, PBased model) {
        super(source);
        this.event = event;
        this.model = model;
    }

    /** @return the model concerned */
    public PBased getModel() {
        return model;
    }

    /** @return the event selected, or null */
    public PBased getEvent() {
        return event;
    }
}
