/*
 * Stand-in for the map projection library (no registry serves it): the equidistant cylindrical
 * projection: x and y are the longitude and latitude offsets from the centre times the radius.
 */
package ilog.views.maps.projection;

import ilog.views.maps.IlvCoordinate;

/**
 * x = R (lon - lon0), y = R (lat - lat0), with R the ellipsoid's semi-major axis.
 */
public class IlvEquidistantCylindricalProjection extends IlvProjection {

    protected void forwardMeters(IlvCoordinate c) throws IlvProjectionException {
        if (Math.abs(c.y) > Math.PI / 2 + 1e-9) {
            throw new IlvProjectionException("latitude out of range: " + c.y);
        }
        double r = getEllipsoid().getA();
        c.x = r * c.x;
        c.y = r * (c.y - getCenterLatitude());
    }

    protected void inverseMeters(IlvCoordinate c) throws IlvProjectionException {
        double r = getEllipsoid().getA();
        c.x = c.x / r;
        c.y = c.y / r + getCenterLatitude();
        if (Math.abs(c.y) > Math.PI / 2 + 1e-9) {
            throw new IlvProjectionException("point beyond the poles");
        }
    }
}
