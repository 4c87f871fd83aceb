/*
 * Stand-in for the map projection library (no registry serves it): angle conversions for projections.
 */
package ilog.views.maps.projection;

import ilog.views.IlvPoint;

/**
 * Degree, degree-minute-second and radian conversions, and the flip between north-up and
 * screen y.
 */
public final class IlvProjectionUtil {

    private IlvProjectionUtil() {
    }

    /** Converts degrees to radians. */
    public static double DegreeToRadian(double degrees) {
        return Math.toRadians(degrees);
    }

    /** Converts radians to degrees. */
    public static double RadianToDegree(double radians) {
        return Math.toDegrees(radians);
    }

    /**
     * Converts degrees, minutes and seconds to radians: up to three whole numbers separated by
     * any other characters, e.g. "45 30 15N" or "120d15'W"; S, W or a leading minus make it
     * negative.
     */
    public static double DMSToRadian(String dms) {
        String s = dms.trim().toUpperCase();
        String[] parts = s.replaceAll("[^0-9]+", " ").trim().split(" ");
        if (parts.length == 0 || parts[0].isEmpty()) {
            throw new IllegalArgumentException("no degrees in " + dms);
        }
        double deg = 0;
        for (int i = 0; i < parts.length && i < 3; i++) {
            deg += Integer.parseInt(parts[i]) / Math.pow(60, i);
        }
        boolean negative = s.startsWith("-") || s.indexOf('S') >= 0 || s.indexOf('W') >= 0;
        return Math.toRadians(negative ? -deg : deg);
    }

    /** Flips the y of a point, in place. */
    public static void invertY(IlvPoint p) {
        p.y = -p.y;
    }
}
