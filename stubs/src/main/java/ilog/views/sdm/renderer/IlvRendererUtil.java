/*
 * Stand-in for the graph view library (no registry serves it): reads rendering properties of model
 * nodes.
 */
package ilog.views.sdm.renderer;

import ilog.views.sdm.IlvSDMEngine;

/**
 * Property helpers for renderers.
 */
public final class IlvRendererUtil {

    private IlvRendererUtil() {
    }

    /**
     * Returns a node property as a boolean (a Boolean, or a String "true"), or the default when
     * the node lacks it. The context argument is not used by this stand-in.
     */
    public static boolean getGraphicPropertyAsBoolean(IlvSDMEngine engine, Object node, String property,
                                                      Object context, boolean defaultValue) {
        Object value = engine.getObjectProperty(node, property);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value == null ? defaultValue : Boolean.parseBoolean(value.toString());
    }
}
