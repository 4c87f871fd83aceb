/*
 * Stand-in for the graph view library (no registry serves it): a renderer that passes each step
 * on to the renderer it wraps.
 */
package ilog.views.sdm.renderer;

import ilog.views.IlvGraphic;
import ilog.views.sdm.IlvSDMEngine;

/**
 * Wraps a renderer; without one it behaves as a plain renderer.
 */
public class IlvFilterSDMRenderer extends IlvSDMRenderer {

    private IlvSDMRenderer filteredRenderer;

    /** Makes a filter without a wrapped renderer. */
    public IlvFilterSDMRenderer() {
    }

    /** Makes a filter around a renderer. */
    public IlvFilterSDMRenderer(IlvSDMRenderer renderer) {
        filteredRenderer = renderer;
    }

    /** Returns the wrapped renderer, or null. */
    public IlvSDMRenderer getFilteredRenderer() {
        return filteredRenderer;
    }

    /** Sets the wrapped renderer. */
    public void setFilteredRenderer(IlvSDMRenderer renderer) {
        filteredRenderer = renderer;
    }

    public void prepareRendering(IlvSDMEngine engine) {
        if (filteredRenderer != null) {
            filteredRenderer.prepareRendering(engine);
        }
    }

    public void renderingDone(IlvSDMEngine engine) {
        if (filteredRenderer != null) {
            filteredRenderer.renderingDone(engine);
        }
    }

    public void addNodeGraphic(IlvSDMEngine engine, Object node, IlvGraphic graphic, boolean defaultLayout) {
        if (filteredRenderer != null) {
            filteredRenderer.addNodeGraphic(engine, node, graphic, defaultLayout);
        } else {
            super.addNodeGraphic(engine, node, graphic, defaultLayout);
        }
    }
}
