/*
 * Stand-in for the map projection library (no registry serves it): a pair of coordinates, longitude
 * and latitude in radians or projected x and y.
 */
package ilog.views.maps;

/**
 * A coordinate pair with double precision.
 */
public class IlvCoordinate {

    /** Longitude or x. */
    public double x;

    /** Latitude or y. */
    public double y;

    /** Makes (0, 0). */
    public IlvCoordinate() {
    }

    /** Makes (x, y). */
    public IlvCoordinate(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
