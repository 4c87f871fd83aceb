package candle.fw.util;

/**
 * Receives the expirations of a timer made by {@link Timer#makeTimer}.
 */
public interface Timed {

    /**
     * Called on the timer's own thread each time its interval has passed.
     *
     * @param id the id of the timer, as returned by makeTimer
     * @param interval the interval of the timer in seconds
     * @param context the context object given to makeTimer
     */
    void timerExpired(long id, long interval, Object context);
}
