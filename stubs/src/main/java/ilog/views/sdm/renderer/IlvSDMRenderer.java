/*
 * Stand-in for the graph view library (no registry serves it): a renderer turns model nodes into
 * graphic objects of the engine's grapher.
 */
package ilog.views.sdm.renderer;

import ilog.views.IlvGraphic;
import ilog.views.sdm.IlvSDMEngine;

/**
 * The steps of a rendering: prepare, add node graphics, done.
 */
public class IlvSDMRenderer {

    /** Called before the nodes are rendered. */
    public void prepareRendering(IlvSDMEngine engine) {
    }

    /** Called after the nodes are rendered. */
    public void renderingDone(IlvSDMEngine engine) {
    }

    /** Adds the graphic of a node to the engine's grapher. */
    public void addNodeGraphic(IlvSDMEngine engine, Object node, IlvGraphic graphic, boolean defaultLayout) {
        engine.getGrapher().addNode(graphic, true);
    }
}
