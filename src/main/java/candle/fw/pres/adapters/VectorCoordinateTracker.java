package candle.fw.pres.adapters;

import ilog.views.IlvPoint;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.projection.IlvProjection;

/**
 * Tracks the coordinates under the mouse over a vector map, whose shapes the graph view draws
 * in projected units with y pointing down.
 */
public class VectorCoordinateTracker extends CoordinateTracker {

    private IlvProjection projection;

    /**
     * @param adapter the graph view
     */
    public VectorCoordinateTracker(GraphAdapter adapter) {
        super(adapter);
    }

    /** @param projection the projection the map is drawn in */
    public void setProjection(IlvProjection projection) {
        this.projection = projection;
    }

    protected IlvCoordinate toLongitudeLatitude(IlvPoint p) throws Exception {
        return projection == null ? null : inverse(projection, new IlvCoordinate(p.x, -p.y));
    }
}
