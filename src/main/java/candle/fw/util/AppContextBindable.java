package candle.fw.util;

/**
 * An object that belongs to the application context of one CNP window (an adapter, context,
 * frame or the workplace). {@link CNPAppContext#bindObject} binds it, and the context tells it
 * when it is detached or when the window's applet changes.
 */
public interface AppContextBindable {

    /**
     * Called when the object is bound to a context.
     *
     * @param context the context
     * @return true when the object accepted the binding
     */
    boolean bindAppContext(CNPAppContext context);

    /**
     * Called when the object is detached from a context.
     *
     * @param context the context
     * @return true when the object was bound to it
     */
    boolean detachAppContext(CNPAppContext context);

    /**
     * Called when a context the object is bound to was rebound to a new applet.
     *
     * @param context the context
     * @return true on success
     */
    boolean updateAppContext(CNPAppContext context);

    /**
     * @return the context the object is bound to, or null
     */
    CNPAppContext getAppContext();
}
