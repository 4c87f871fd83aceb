package candle.fw.pres.adapters;

import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.graphic.IlvIcon;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.projection.IlvProjection;
import ilog.views.maps.projection.IlvProjectionUtil;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.DecimalFormat;

import javax.swing.JTextField;

/**
 * Shows the latitude and longitude under the mouse in a text field, while the mouse moves over
 * a graph view that shows a projected raster map (an icon made by a ProjectionFilter). Outside
 * the map the field is emptied.
 */
public class CoordinateTracker implements MouseListener, MouseMotionListener {

    private static final DecimalFormat DEGREES = new DecimalFormat("0.00");

    /** The graph view whose map is tracked. */
    protected GraphAdapter adapter;
    private ProjectionFilter filter;
    private IlvIcon icon;
    private JTextField field;

    /**
     * @param adapter the graph view
     */
    public CoordinateTracker(GraphAdapter adapter) {
        this.adapter = adapter;
    }

    /** @param filter the filter that projected the map */
    public void setFilter(ProjectionFilter filter) {
        this.filter = filter;
    }

    /** @param icon the map's icon in the view, or null */
    public void setIcon(IlvIcon icon) {
        this.icon = icon;
    }

    /** @param field the field that shows the coordinates, or null */
    public void setTextField(JTextField field) {
        this.field = field;
    }

    /**
     * Maps a point of the view's manager to longitude and latitude, in radians.
     *
     * @param p the point
     * @return the coordinate, or null when the point is off the map
     */
    protected IlvCoordinate toLongitudeLatitude(IlvPoint p) throws Exception {
        if (filter == null || icon == null || filter.getXYCenter() == null)
            return null;
        IlvRect bb = icon.boundingBox(null);
        if (!bb.contains(p))
            return null;
        IlvCoordinate center = filter.getXYCenter();
        double upp = filter.getUnitsPerPixel();
        IlvCoordinate c = new IlvCoordinate((p.x - bb.x - center.x) * upp, (center.y - (p.y - bb.y)) * upp);
        return inverse(filter.getProjection(), c);
    }

    /** Maps a projected coordinate back, or gives null when it lies off the projection. */
    IlvCoordinate inverse(IlvProjection projection, IlvCoordinate c) throws Exception {
        double x = c.x;
        double y = c.y;
        projection.inverse(c);
        IlvCoordinate back = new IlvCoordinate(c.x, c.y);
        projection.forward(back);
        return Math.abs(back.x - x) < 1e-6 * Math.max(1, Math.abs(x)) && Math.abs(back.y - y) < 1e-6 * Math.max(1, Math.abs(y))
            ? c : null;
    }

    /** Shows the coordinates under the mouse. */
    public void mouseMoved(MouseEvent e) {
        if (field == null)
            return;
        String text = "";
        try {
            IlvPoint p = new IlvPoint(e.getX(), e.getY());
            ((IlvManagerView) adapter.getComponent()).getTransformer().inverse(p);
            IlvCoordinate c = toLongitudeLatitude(p);
            if (c != null)
                text = DEGREES.format(IlvProjectionUtil.RadianToDegree(c.y)) + ", "
                    + DEGREES.format(IlvProjectionUtil.RadianToDegree(c.x));
        } catch (Exception ex) {
            // off the projection: no coordinates
        }
        field.setText(text);
    }

    public void mouseDragged(MouseEvent e) {
        mouseMoved(e);
    }

    /** Empties the field when the mouse leaves the view. */
    public void mouseExited(MouseEvent e) {
        if (field != null)
            field.setText("");
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }
}
