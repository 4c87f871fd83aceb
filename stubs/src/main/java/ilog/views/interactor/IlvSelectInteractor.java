/*
 * Stand-in for the graph view library (no registry serves it): selects an object of a view with the
 * mouse and drags it to move it.
 */
package ilog.views.interactor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import ilog.views.IlvGraphic;
import ilog.views.IlvLinkImage;
import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

/**
 * Click selects the top selectable object; dragging moves it (links follow their nodes). With
 * opaque move the object moves while dragged, else on release, an outline showing where.
 */
public class IlvSelectInteractor extends MouseAdapter {

    private boolean showingMovingObject = true;
    private boolean opaqueMove;
    private IlvGraphic selection;
    private IlvPoint last;
    private float moveX;
    private float moveY;

    /** Sets whether an outline follows the mouse while an object is moved. */
    public void setShowingMovingObject(boolean showing) {
        showingMovingObject = showing;
    }

    /** Sets whether the object itself moves while dragged. */
    public void setOpaqueMove(boolean opaque) {
        opaqueMove = opaque;
    }

    /** Returns the selected object, or null. */
    public IlvGraphic getSelection() {
        return selection;
    }

    /** Starts handling the mouse of a view. */
    public void attach(IlvManagerView view) {
        view.addMouseListener(this);
        view.addMouseMotionListener(this);
    }

    /** Stops handling the mouse of a view. */
    public void detach(IlvManagerView view) {
        view.removeMouseListener(this);
        view.removeMouseMotionListener(this);
        selection = null;
    }

    private static IlvPoint managerPoint(MouseEvent e) {
        IlvPoint p = new IlvPoint(e.getX(), e.getY());
        ((IlvManagerView) e.getComponent()).getTransformer().inverse(p);
        return p;
    }

    public void mousePressed(MouseEvent e) {
        IlvManagerView view = (IlvManagerView) e.getComponent();
        selection = view.getManager().getObject(new IlvPoint(e.getX(), e.getY()), view);
        last = managerPoint(e);
        moveX = 0;
        moveY = 0;
        view.repaint();
    }

    public void mouseDragged(MouseEvent e) {
        if (selection == null || selection instanceof IlvLinkImage) {
            return;
        }
        IlvPoint p = managerPoint(e);
        if (opaqueMove) {
            selection.translate(p.x - last.x, p.y - last.y);
        } else {
            moveX += p.x - last.x;
            moveY += p.y - last.y;
        }
        last = p;
        e.getComponent().repaint();
    }

    public void mouseReleased(MouseEvent e) {
        if (selection != null && (moveX != 0 || moveY != 0)) {
            selection.translate(moveX, moveY);
        }
        moveX = 0;
        moveY = 0;
        e.getComponent().repaint();
    }

    /** Draws the selection frame and the outline of a pending move. */
    public void paint(Graphics2D g, IlvManagerView view) {
        if (selection == null) {
            return;
        }
        IlvTransformer t = view.getTransformer();
        IlvRect r = selection.boundingBox(t);
        g.setColor(Color.blue);
        g.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1f, new float[] {3f, 3f}, 0f));
        g.draw(r);
        if (showingMovingObject && (moveX != 0 || moveY != 0)) {
            g.draw(new IlvRect((float) (r.x + moveX * t.getZoomX()), (float) (r.y + moveY * t.getZoomY()), r.width, r.height));
        }
    }
}
