/*
 * Stand-in for the graph view library (no registry serves it): a renderer that lays out the grapher
 * once the nodes are rendered.
 */
package ilog.views.sdm.renderer.graphlayout;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.graphlayout.IlvGraphLayout;
import ilog.views.graphlayout.IlvGraphLayoutException;
import ilog.views.sdm.IlvSDMEngine;
import ilog.views.sdm.renderer.IlvFilterSDMRenderer;
import ilog.views.sdm.renderer.IlvSDMRenderer;

/**
 * After rendering, runs its node layout on the engine's grapher; nodes whose graphic property
 * "_accepted" is TRUE keep their place.
 */
public class IlvGraphLayoutRenderer extends IlvFilterSDMRenderer {

    private IlvGraphLayout nodeLayout;

    /** Makes a layout renderer without a wrapped renderer. */
    public IlvGraphLayoutRenderer() {
    }

    /** Makes a layout renderer around a renderer. */
    public IlvGraphLayoutRenderer(IlvSDMRenderer renderer) {
        super(renderer);
    }

    /** Returns the node layout, or null. */
    public IlvGraphLayout getNodeLayout() {
        return nodeLayout;
    }

    /** Sets the node layout. */
    public void setNodeLayout(IlvGraphLayout layout) {
        nodeLayout = layout;
    }

    public void renderingDone(IlvSDMEngine engine) {
        super.renderingDone(engine);
        if (nodeLayout == null) {
            return;
        }
        IlvGrapher grapher = engine.getGrapher();
        nodeLayout.attach(grapher);
        nodeLayout.setPreserveFixedNodes(true);
        for (IlvGraphic n : grapher.getNodes()) {
            nodeLayout.setFixed(n, Boolean.TRUE.equals(n.getProperty("_accepted")));
        }
        try {
            nodeLayout.performLayout(true, true);
        } catch (IlvGraphLayoutException e) {
            // nothing attached: nothing to lay out
        } finally {
            nodeLayout.detach();
        }
    }
}
