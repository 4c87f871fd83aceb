package candle.fw.pres;

import java.util.EventListener;

import javax.swing.tree.ExpandVetoException;

/**
 * Listens to the collapsing and expanding of the nodes of a tree adapter.
 */
public interface CollapseExpandEventListener extends EventListener {

    /** A node is about to expand; the listener may load its children or veto it. */
    void willExpand(CollapseExpandEvent e) throws ExpandVetoException;

    /** A node is about to collapse. */
    void willCollapse(CollapseExpandEvent e);

    /** A node has expanded. */
    void hasExpanded(CollapseExpandEvent e);

    /** A node has collapsed. */
    void hasCollapsed(CollapseExpandEvent e);

    /** More children of a node were asked for. */
    void moreSelected(CollapseExpandEvent e);
}
