/*
 * Stand-in for the graph view library (no registry serves it): a Swing component that draws a
 * manager under a transformer (zoom and translation).
 */
package ilog.views;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import ilog.views.interactor.IlvSelectInteractor;

/**
 * Shows the objects of a manager. Listeners hear of transformer and content changes.
 */
public class IlvManagerView extends JComponent {

    private static final int MARGIN = 10;

    private final IlvManager manager;
    private IlvTransformer transformer;
    private boolean keepingAspectRatio;
    private boolean fitPending;
    private IlvSelectInteractor interactor;
    private final List<ChangeListener> listeners = new CopyOnWriteArrayList<>();

    /** Makes a view of a manager under a transformer. */
    public IlvManagerView(IlvManager manager, IlvTransformer transformer) {
        this.manager = manager;
        this.transformer = transformer.copy();
        manager.addView(this);
        setOpaque(true);
        setBackground(Color.white);
    }

    /** Returns the manager. */
    public IlvManager getManager() {
        return manager;
    }

    /** Returns a copy of the transformer. */
    public IlvTransformer getTransformer() {
        return transformer.copy();
    }

    /** Sets the transformer. */
    public void setTransformer(IlvTransformer t) {
        transformer = t.copy();
        fitPending = false;
        contentsChanged();
    }

    /** Returns whether zooms keep the aspect ratio. */
    public boolean isKeepingAspectRatio() {
        return keepingAspectRatio;
    }

    /** Sets whether zooms keep the aspect ratio. */
    public void setKeepingAspectRatio(boolean keep) {
        keepingAspectRatio = keep;
    }

    /** Zooms about the middle of the view. */
    public void zoom(double factor) {
        IlvTransformer t = getTransformer();
        t.zoom(factor, factor, getWidth() / 2.0, getHeight() / 2.0);
        setTransformer(t);
    }

    /**
     * Sets the transformer so that the contents fill the view; before the view has a size this is
     * done at its first paint.
     */
    public void fitTransformerToContent() {
        IlvRect box = manager.computeBBox(null);
        if (getWidth() <= 2 * MARGIN || getHeight() <= 2 * MARGIN) {
            fitPending = true;
            return;
        }
        if (box == null) {
            setTransformer(new IlvTransformer());
            return;
        }
        double zx = (getWidth() - 2 * MARGIN) / Math.max(1, box.width);
        double zy = (getHeight() - 2 * MARGIN) / Math.max(1, box.height);
        if (keepingAspectRatio) {
            zx = Math.min(zx, zy);
            zy = zx;
        }
        double x0 = (getWidth() - box.width * zx) / 2 - box.x * zx;
        double y0 = (getHeight() - box.height * zy) / 2 - box.y * zy;
        setTransformer(new IlvTransformer(zx, zy, x0, y0));
    }

    /** Installs the interactor that handles the mouse; null removes it. */
    public void setInteractor(IlvSelectInteractor newInteractor) {
        if (interactor != null) {
            interactor.detach(this);
        }
        interactor = newInteractor;
        if (newInteractor != null) {
            newInteractor.attach(this);
        }
    }

    /** Returns the interactor, or null. */
    public IlvSelectInteractor getInteractor() {
        return interactor;
    }

    /** Adds a listener of transformer and content changes. */
    public void addTransformerListener(ChangeListener l) {
        listeners.add(l);
    }

    /** Tells the listeners that the contents or transformer changed, and repaints. */
    void contentsChanged() {
        ChangeEvent e = new ChangeEvent(this);
        for (ChangeListener l : listeners) {
            l.stateChanged(e);
        }
        repaint();
    }

    public Dimension getPreferredSize() {
        IlvRect box = manager.computeBBox(transformer);
        if (isPreferredSizeSet() || box == null) {
            return isPreferredSizeSet() ? super.getPreferredSize() : new Dimension(200, 150);
        }
        return new Dimension((int) (box.x + box.width) + MARGIN, (int) (box.y + box.height) + MARGIN);
    }

    protected void paintComponent(Graphics g0) {
        if (fitPending && getWidth() > 2 * MARGIN && getHeight() > 2 * MARGIN) {
            fitTransformerToContent();
        }
        Graphics2D g = (Graphics2D) g0.create();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        if (isOpaque()) {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        manager.draw(g, transformer);
        if (interactor != null) {
            interactor.paint(g, this);
        }
        g.dispose();
    }
}
