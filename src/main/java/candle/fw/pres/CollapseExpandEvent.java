package candle.fw.pres;

import candle.fw.util.ListenerEvent;

/**
 * Tells a {@link CollapseExpandEventListener} that a node of a tree adapter is collapsed or
 * expanded, or that more of its children were asked for.
 */
public class CollapseExpandEvent extends ListenerEvent {

    private final Adapter adapter;
    private final Object target;

    /**
     * @param source the object that raised the event
     * @param adapter the tree adapter
     * @param target the node concerned (a tree path)
     */
    public CollapseExpandEvent(Object source, Adapter adapter, Object target) {
        super(source);
        this.adapter = adapter;
        this.target = target;
    }

    /** @return the tree adapter */
    public Adapter getAdapter() {
        return adapter;
    }

    /** @return the node concerned (a tree path) */
    public Object getTarget() {
        return target;
    }
}
