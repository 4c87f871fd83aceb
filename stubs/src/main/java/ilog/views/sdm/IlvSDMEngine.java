/*
 * Stand-in for the graph view library (no registry serves it): the engine that renders a model of
 * nodes into a grapher shown in a reference view, through a renderer.
 */
package ilog.views.sdm;

import java.util.Map;

import ilog.views.IlvGrapher;
import ilog.views.IlvManagerView;
import ilog.views.sdm.renderer.IlvSDMRenderer;

/**
 * Holds the grapher, its reference view and the renderer. Model nodes are property maps.
 */
public class IlvSDMEngine {

    private final IlvGrapher grapher;
    private IlvManagerView referenceView;
    private IlvSDMRenderer renderer;

    /** Makes an engine rendering into the given grapher. */
    public IlvSDMEngine(IlvGrapher grapher) {
        this.grapher = grapher;
    }

    /** Returns the grapher. */
    public IlvGrapher getGrapher() {
        return grapher;
    }

    /** Returns the view the grapher is shown in, or null. */
    public IlvManagerView getReferenceView() {
        return referenceView;
    }

    /** Sets the view the grapher is shown in. */
    public void setReferenceView(IlvManagerView view) {
        referenceView = view;
    }

    /** Returns the renderer, or null. */
    public IlvSDMRenderer getRenderer() {
        return renderer;
    }

    /** Sets the renderer. */
    public void setRenderer(IlvSDMRenderer renderer) {
        this.renderer = renderer;
    }

    /** Returns a property of a model node (a Map), or null. */
    public Object getObjectProperty(Object node, String property) {
        return node instanceof Map ? ((Map) node).get(property) : null;
    }
}
