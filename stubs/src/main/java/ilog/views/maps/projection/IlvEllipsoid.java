/*
 * Stand-in for the map projection library (no registry serves it): the shape of the earth a projection
 * uses.
 */
package ilog.views.maps.projection;

/**
 * An ellipsoid by its semi-axes in meters.
 */
public class IlvEllipsoid {

    /** A sphere of the earth's mean radius. */
    public static final IlvEllipsoid SPHERE = new IlvEllipsoid(6371000, 6371000);

    private final double a;
    private final double b;

    /** Makes the ellipsoid of the given semi-axes in meters. */
    public IlvEllipsoid(double a, double b) {
        this.a = a;
        this.b = b;
    }

    /** Returns the semi-major axis in meters. */
    public double getA() {
        return a;
    }

    /** Returns the semi-minor axis in meters. */
    public double getB() {
        return b;
    }
}
