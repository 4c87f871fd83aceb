package candle.fw.model;

import java.util.EventListener;

/**
 * Told when a model has been loaded.
 */
public interface ModelChangeListener extends EventListener {

    /** @param event the model was loaded */
    void modelLoaded(ModelEvent event);
}
