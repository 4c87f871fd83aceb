/*
 * Stand-in for the graph layout library (no registry serves it): a force-directed layout that gives
 * links about the same length, optionally fitted into its layout region.
 */
package ilog.views.graphlayout.uniformlengthedges;

import java.util.Map;

import ilog.views.IlvGraphic;
import ilog.views.graphlayout.IlvGraphLayout;

/**
 * Links pull towards one length. With force-fit the result is scaled into a 600 by 400 region.
 */
public class IlvUniformLengthEdgesLayout extends IlvGraphLayout {

    private static final double REGION_W = 600;
    private static final double REGION_H = 400;

    private boolean forceFitToLayoutRegion;

    /** Sets whether the result is scaled into the layout region. */
    public void setForceFitToLayoutRegion(boolean fit) {
        forceFitToLayoutRegion = fit;
    }

    /** Returns whether the result is scaled into the layout region. */
    public boolean isForceFitToLayoutRegion() {
        return forceFitToLayoutRegion;
    }

    protected void layout() {
        double[] size = maxNodeSize();
        Map<IlvGraphic, double[]> pos = forceDirected(Math.max(size[0], size[1]) + 40, 150);
        if (forceFitToLayoutRegion) {
            double minX = Double.MAX_VALUE;
            double minY = Double.MAX_VALUE;
            double maxX = -Double.MAX_VALUE;
            double maxY = -Double.MAX_VALUE;
            for (double[] p : pos.values()) {
                minX = Math.min(minX, p[0]);
                minY = Math.min(minY, p[1]);
                maxX = Math.max(maxX, p[0]);
                maxY = Math.max(maxY, p[1]);
            }
            double k = Math.min((REGION_W - size[0]) / Math.max(1, maxX - minX),
                                (REGION_H - size[1]) / Math.max(1, maxY - minY));
            for (double[] p : pos.values()) {
                p[0] = (p[0] - minX) * k;
                p[1] = (p[1] - minY) * k;
            }
        }
        place(pos);
    }
}
