/*
 * Stand-in for the map projection library (no registry serves it): the projection of a map, stored in
 * its manager.
 */
package ilog.views.maps;

import ilog.views.IlvNamedProperty;
import ilog.views.maps.projection.IlvProjection;

/**
 * The named property holding the projection a manager's map is drawn in.
 */
public class IlvProjectionProperty extends IlvNamedProperty {

    /** The name the property is stored under. */
    public static final String NAME = "__IlvProjectionProperty";

    private final IlvProjection projection;

    /** Makes the property of a projection. */
    public IlvProjectionProperty(IlvProjection projection) {
        this.projection = projection;
    }

    /** Returns the projection. */
    public IlvProjection getProjection() {
        return projection;
    }

    public String getName() {
        return NAME;
    }
}
