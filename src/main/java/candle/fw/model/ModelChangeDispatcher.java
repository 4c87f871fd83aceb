package candle.fw.model;

import candle.fw.util.ListenerDispatcher;
import candle.fw.util.ListenerEvent;

import java.util.EventListener;

/**
 * Implements notification when models are loaded.
 */
public class ModelChangeDispatcher extends ListenerDispatcher implements ModelChangeListener {

    /** Event id of modelLoaded. */
    public static final int MODEL_LOADED = 0;

    /**
     * Notifies all listeners that a model is loaded.
     */
    public void modelLoaded(ModelEvent modelEvent) {
        dispatch(MODEL_LOADED, modelEvent);
    }

    protected void dispatch(Object id, ListenerEvent listenerEvent, EventListener listener) {
        if (((Integer) id).intValue() == MODEL_LOADED) {
            ((ModelChangeListener) listener).modelLoaded((ModelEvent) listenerEvent);
        }
    }
}
