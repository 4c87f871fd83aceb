/*
 * Stand-in for the map projection library (no registry serves it): the base of the projections: from
 * longitude and latitude in radians to x and y in the projection's unit, y growing north.
 */
package ilog.views.maps.projection;

import ilog.views.IlvPoint;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvUnitConverter;

/**
 * A map projection about a centre longitude and latitude, on an ellipsoid, in a length unit.
 */
public abstract class IlvProjection implements Cloneable {

    private IlvEllipsoid ellipsoid = IlvEllipsoid.SPHERE;
    private IlvUnitConverter unitConverter = IlvUnitConverter.METERS;
    private double centerLongitude;
    private double centerLatitude;

    /** Returns the ellipsoid. */
    public IlvEllipsoid getEllipsoid() {
        return ellipsoid;
    }

    /** Sets the ellipsoid. */
    public void setEllipsoid(IlvEllipsoid ellipsoid) {
        this.ellipsoid = ellipsoid;
    }

    /** Returns the unit of projected coordinates. */
    public IlvUnitConverter getUnitConverter() {
        return unitConverter;
    }

    /** Sets the unit of projected coordinates. */
    public void setUnitConverter(IlvUnitConverter converter) {
        unitConverter = converter;
    }

    /** Sets the centre, in radians. */
    public void setLLCenter(double longitude, double latitude) {
        centerLongitude = longitude;
        centerLatitude = latitude;
    }

    /** Returns the centre longitude in radians. */
    public double getCenterLongitude() {
        return centerLongitude;
    }

    /** Returns the centre latitude in radians. */
    public double getCenterLatitude() {
        return centerLatitude;
    }

    /** Maps longitude and latitude, in radians relative to the centre, to x and y in meters. */
    protected abstract void forwardMeters(IlvCoordinate c) throws IlvProjectionException;

    /** Maps x and y in meters back to longitude and latitude relative to the centre. */
    protected abstract void inverseMeters(IlvCoordinate c) throws IlvProjectionException;

    /** Projects a longitude and latitude (radians) into x and y, in place. */
    public void forward(IlvCoordinate c) throws IlvProjectionException {
        double dl = c.x - centerLongitude;
        dl = Math.IEEEremainder(dl, 2 * Math.PI);
        IlvCoordinate m = new IlvCoordinate(dl, c.y);
        forwardMeters(m);
        c.x = unitConverter.fromMeters(m.x);
        c.y = unitConverter.fromMeters(m.y);
    }

    /** Maps x and y back to longitude and latitude (radians), in place. */
    public void inverse(IlvCoordinate c) throws IlvProjectionException {
        IlvCoordinate m = new IlvCoordinate(unitConverter.toMeters(c.x), unitConverter.toMeters(c.y));
        inverseMeters(m);
        c.x = Math.IEEEremainder(m.x + centerLongitude, 2 * Math.PI);
        c.y = m.y;
    }

    /** Projects a point holding longitude and latitude, in place. */
    public void forward(IlvPoint p) throws IlvProjectionException {
        IlvCoordinate c = new IlvCoordinate(p.x, p.y);
        forward(c);
        p.setLocation(c.x, c.y);
    }

    /** Maps a projected point back to longitude and latitude, in place. */
    public void inverse(IlvPoint p) throws IlvProjectionException {
        IlvCoordinate c = new IlvCoordinate(p.x, p.y);
        inverse(c);
        p.setLocation(c.x, c.y);
    }

    /** Returns a copy with the same settings. */
    public IlvProjection copy() {
        try {
            return (IlvProjection) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
