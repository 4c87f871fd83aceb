/*
 * Stand-in for the graph layout library (no registry serves it): a force-directed layout in which
 * links act as springs.
 */
package ilog.views.graphlayout.springembedder;

import ilog.views.graphlayout.IlvGraphLayout;

/**
 * Linked nodes attract, all nodes repel, until the graph settles.
 */
public class IlvSpringEmbedderLayout extends IlvGraphLayout {

    protected void layout() {
        double[] size = maxNodeSize();
        place(forceDirected(1.5 * Math.max(size[0], size[1]) + 20, 150));
    }
}
