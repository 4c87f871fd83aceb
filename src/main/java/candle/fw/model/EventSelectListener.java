package candle.fw.model;

import java.util.EventListener;

/**
 * Told when an event of a model is selected.
 */
public interface EventSelectListener extends EventListener {

    /** @param event the event selected (getEvent) and its model */
    void eventSelected(ModelEvent event);
}
