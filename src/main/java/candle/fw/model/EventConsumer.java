package candle.fw.model;

/**
 * Receives the events pushed from an event channel.
 */
public interface EventConsumer {

    /**
     * @param event the event, a MappedEvent
     */
    void pushEvent(Object event);
}
