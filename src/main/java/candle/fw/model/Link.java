package candle.fw.model;

import java.util.Enumeration;

/**
 * A link from a view to a target (a workspace): a model with an id ("-1020") and the list of
 * the source contexts it needs ("SOURCE_CONTEXT", a PBasedList of PBased objects whose "-1021A"
 * names an object type). A link is available where each of these types has a context in the
 * property context pool.
 */
public class Link extends PBasedModel implements FactoryBased {

    private static final long serialVersionUID = 262144L;

    /** Name of the bookmark under the pushed link context. */
    public static final String LINK_BOOKMARK = "kfw.Link.bookmark";

    /** Type of the pushed link context. */
    public static final String LINK_CONTEXT = "kfw.Link";

    private transient boolean bookmarked;

    /**
     * Constructs an empty link.
     */
    public Link() {
        putProperty("-1021", getClass().getName());
    }

    public Object initialize(MutablePBased proxy) throws InvalidObjException {
        setProperties(proxy.getProperties());
        return this;
    }

    /** @return the id of the link ("-1020") */
    public Object getId() {
        return getProperty("-1020");
    }

    /**
     * Pushes the link's own properties onto a pool, so expressions can read them.
     *
     * @param pool the pool
     * @param bookmark true to push a bookmark first, so popLinkContext also removes what was
     *        pushed above the link context
     */
    public void pushLinkContext(PropertyContextPool pool, boolean bookmark) {
        bookmarked = bookmark;
        if (bookmark) {
            pool.pushBookmark(LINK_BOOKMARK);
        }
        pool.pushContext(new PropertyContextPool.PropertyContext(LINK_CONTEXT, this));
    }

    /**
     * Removes what pushLinkContext pushed.
     *
     * @param pool the pool
     */
    public void popLinkContext(PropertyContextPool pool) {
        if (bookmarked) {
            pool.popContexts(LINK_BOOKMARK);
        } else {
            pool.popContext();
        }
        bookmarked = false;
    }

    /**
     * @param pool the pool
     * @return true when the pool holds a context (with an id) of each source context type
     */
    public boolean contextIsAvailable(PropertyContextPool pool) {
        PBasedList sources = (PBasedList) getProperty("SOURCE_CONTEXT");
        if (sources != null) {
            for (Enumeration e = sources.elements(); e.hasMoreElements(); ) {
                Object source = e.nextElement();
                String type = source instanceof PBased ? (String) ((PBased) source).getProperty("-1021A") : null;
                if (type != null && pool.getProperty(type + ":-1020") == null) {
                    return false;
                }
            }
        }
        return true;
    }

    public String toString() {
        Object name = getProperty("-1022");
        return name != null ? name.toString() : String.valueOf(getId());
    }
}
