package candle.fw.model;

import java.util.EventListener;

/**
 * Told when a model is selected or opened.
 */
public interface ModelSelectListener extends EventListener {

    /** @param event a model was selected */
    void modelSelected(ModelEvent event);

    /** @param event a model was opened */
    void modelOpened(ModelEvent event);
}
