/*
 * Stand-in for the map projection library (no registry serves it): converts meters into the unit
 * projected coordinates are given in.
 */
package ilog.views.maps;

/**
 * A length unit, by its size in meters.
 */
public class IlvUnitConverter {

    /** Meters. */
    public static final IlvUnitConverter METERS = new IlvUnitConverter(1);

    /** Kilometers. */
    public static final IlvUnitConverter KILOMETERS = new IlvUnitConverter(1000);

    private final double meters;

    /** Makes the unit of the given size in meters. */
    public IlvUnitConverter(double meters) {
        this.meters = meters;
    }

    /** Converts meters into this unit. */
    public double fromMeters(double value) {
        return value / meters;
    }

    /** Converts this unit into meters. */
    public double toMeters(double value) {
        return value * meters;
    }
}
