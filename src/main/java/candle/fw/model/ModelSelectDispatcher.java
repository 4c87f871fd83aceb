package candle.fw.model;

import candle.fw.util.ListenerDispatcher;
import candle.fw.util.ListenerEvent;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;

import java.util.EventListener;

/**
 * Implements notification when models are opened or selected.
 */
public class ModelSelectDispatcher
    extends ListenerDispatcher
    implements ModelSelectListener {

    static Unit unit = (Unit)null;

    /*********
     Events
     *********/

    /**
     * Notifies all listeners that a model is selected.
     */
    public void modelSelected(ModelEvent modelEvent) {
        final Function function = (Function)null;
        // The id MODEL_SELECTED is mapped back to modelSelected by the three-argument dispatch
        // below.
        dispatch(MODEL_SELECTED, modelEvent);
    }

    /**
     * Notifies all listeners that a model is opened.
     */
     public void modelOpened(ModelEvent modelEvent) {
        final Function function = (Function)null;
        dispatch(MODEL_OPENED, modelEvent);
     }

    /*********
     Utilities
     *********/

    /**
     * Dispatches an event.
     *
     * @param id an opaque identification int
     * @param listenerEvent the object representing the event
     * @param listener a listener to notify
     */
    protected void dispatch(Object id, ListenerEvent listenerEvent, EventListener listener) {
        final Function function = (Function)null;
        // id must be an Integer. Values other than the two constants notify nothing, and each
        // listener must be a ModelSelectListener.
        switch ( ((Integer)id).intValue() ) {
            case MODEL_SELECTED :
                ((ModelSelectListener)listener).modelSelected((ModelEvent)listenerEvent);
                break;
            case MODEL_OPENED :
                ((ModelSelectListener)listener).modelOpened((ModelEvent)listenerEvent);
                break;
        }
    }

    //Event Ids
    public static final int MODEL_SELECTED = 0;
    /**
     * These values are the switch cases in dispatch, so they must stay distinct.
     */
    public static final int MODEL_OPENED   = 1;
}
