/*
 * Stand-in for the graph view library (no registry serves it): the zoom and translation from
 * manager coordinates to view coordinates.
 */
package ilog.views;

/**
 * Maps manager coordinates to view coordinates: view = manager * zoom + translation.
 */
public class IlvTransformer {

    private double zoomX = 1;
    private double zoomY = 1;
    private double x0;
    private double y0;

    /** Makes the identity. */
    public IlvTransformer() {
    }

    /** Makes a transformer with the given zooms and translation. */
    public IlvTransformer(double zoomX, double zoomY, double x0, double y0) {
        this.zoomX = zoomX;
        this.zoomY = zoomY;
        this.x0 = x0;
        this.y0 = y0;
    }

    /** Returns the horizontal zoom. */
    public double getZoomX() {
        return zoomX;
    }

    /** Returns the vertical zoom. */
    public double getZoomY() {
        return zoomY;
    }

    /** Returns the horizontal translation. */
    public double getX0() {
        return x0;
    }

    /** Returns the vertical translation. */
    public double getY0() {
        return y0;
    }

    /** Moves the result by (dx, dy) view units. */
    public void translate(double dx, double dy) {
        x0 += dx;
        y0 += dy;
    }

    /** Zooms by the given factors about a fixed view point. */
    public void zoom(double fx, double fy, double cx, double cy) {
        x0 = cx + (x0 - cx) * fx;
        y0 = cy + (y0 - cy) * fy;
        zoomX *= fx;
        zoomY *= fy;
    }

    /** Maps a point from manager to view coordinates, in place. */
    public void apply(IlvPoint p) {
        p.setLocation(p.x * zoomX + x0, p.y * zoomY + y0);
    }

    /** Maps a point from view to manager coordinates, in place. */
    public void inverse(IlvPoint p) {
        p.setLocation((p.x - x0) / zoomX, (p.y - y0) / zoomY);
    }

    /** Maps a rectangle from manager to view coordinates, in place. */
    public void apply(IlvRect r) {
        r.setRect(r.x * zoomX + x0, r.y * zoomY + y0, r.width * zoomX, r.height * zoomY);
    }

    /** Returns a copy. */
    public IlvTransformer copy() {
        return new IlvTransformer(zoomX, zoomY, x0, y0);
    }
}
