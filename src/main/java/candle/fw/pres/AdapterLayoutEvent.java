package candle.fw.pres;

import candle.fw.util.ListenerEvent;

/**
 * Tells an {@link AdapterLayoutListener} that an adapter was added to, removed from or moved
 * within the layout of a workspace.
 */
public class AdapterLayoutEvent extends ListenerEvent {

    private final Adapter adapter;
    private final Adapter parent;
    private final Adapter oldParent;

    /**
     * @param source the adapter whose layout changed
     * @param adapter the adapter added or removed
     */
    public AdapterLayoutEvent(Object source, Adapter adapter) {
        this(source, adapter, null, null);
    }

    /**
     * @param source the adapter whose layout changed
     * @param adapter the adapter added
     * @param parent its parent in the layout
     */
    public AdapterLayoutEvent(Object source, Adapter adapter, Adapter parent) {
        this(source, adapter, parent, null);
    }

    /**
     * @param source the adapter whose layout changed
     * @param adapter the adapter moved
     * @param parent its new parent, or null
     * @param oldParent its old parent, or null
     */
    public AdapterLayoutEvent(Object source, Adapter adapter, Adapter parent, Adapter oldParent) {
        super(source);
        this.adapter = adapter;
        this.parent = parent;
        this.oldParent = oldParent;
    }

    /** @return the adapter added, removed or moved */
    public Adapter getAdapter() {
        return adapter;
    }

    /** @return the (new) parent of the adapter, or null */
    public Adapter getParent() {
        return parent;
    }

    /** @return the old parent of a moved adapter, or null */
    public Adapter getOldParent() {
        return oldParent;
    }
}
