/*
 * Stand-in for the maker's panel builder library (candle.kjr.panel): makes a component that the
 * builder cannot create by itself.
 */
package candle.kjr.panel;

import javax.swing.JComponent;

/**
 * Registered on a CPanelDialog under a component type; builds each component of that type.
 */
public abstract class CPanelComponentProducer {
    /** The type this producer makes. */
    protected String name;

    /** Builds the component described by node for panel. */
    public abstract JComponent build(CPanelTreeNode node, CPanelDialog dialog, boolean flag, CPanel panel);
}
