package candle.fw.model;

/**
 * Applies the events of an event observer to a display context.
 */
public interface EventHandler {

    /**
     * @param context the context the events are applied to
     */
    void setContext(Object context);

    /**
     * @param event an event to apply
     */
    void processEvent(AbstractEvent event);

    /**
     * @param queueDepth the number of event tables queued by the observer
     */
    void eventQueueUpdated(int queueDepth);
}
