package candle.fw.model;

/**
 * An operation whose progress an OperationObserver follows.
 */
public interface Operation {

    /**
     * Drops the observer of this operation.
     */
    void removeOperationObserver();
}
