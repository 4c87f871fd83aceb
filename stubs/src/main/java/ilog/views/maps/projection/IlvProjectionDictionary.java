/*
 * Stand-in for the map projection library (no registry serves it): the projections offered by name.
 */
package ilog.views.maps.projection;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Makes projections by name; this stand-in offers the equidistant cylindrical projection.
 */
public class IlvProjectionDictionary {

    private final Map<String, Supplier<IlvProjection>> projections = new LinkedHashMap<>();

    /** Makes the dictionary of the offered projections. */
    public IlvProjectionDictionary() {
        projections.put("Equidistant Cylindrical", IlvEquidistantCylindricalProjection::new);
    }

    /** Returns the names of the projections. */
    public Enumeration getProjectionNames() {
        return Collections.enumeration(projections.keySet());
    }

    /** Returns a new projection of the given name, or null. */
    public IlvProjection getProjection(String name) {
        Supplier<IlvProjection> s = projections.get(name);
        return s == null ? null : s.get();
    }
}
