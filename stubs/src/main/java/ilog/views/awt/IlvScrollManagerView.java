/*
 * Stand-in for the graph view library (no registry serves it): a manager view with scroll bars that
 * move its transformer over the contents.
 */
package ilog.views.awt;

import java.awt.BorderLayout;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JPanel;
import javax.swing.JScrollBar;

import ilog.views.IlvManagerView;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

/**
 * A manager view between scroll bars that span its contents and the visible area.
 */
public class IlvScrollManagerView extends JPanel implements AdjustmentListener {

    private final IlvManagerView view;
    private final JScrollBar hbar = new JScrollBar(JScrollBar.HORIZONTAL);
    private final JScrollBar vbar = new JScrollBar(JScrollBar.VERTICAL);
    private boolean scrolling;
    private int lastH;
    private int lastV;

    /** Puts a view between scroll bars. */
    public IlvScrollManagerView(IlvManagerView view) {
        super(new BorderLayout());
        this.view = view;
        add(view, BorderLayout.CENTER);
        add(vbar, BorderLayout.EAST);
        add(hbar, BorderLayout.SOUTH);
        hbar.addAdjustmentListener(this);
        vbar.addAdjustmentListener(this);
        view.addTransformerListener(e -> {
            if (!scrolling) {
                updateBars();
            }
        });
        view.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                updateBars();
            }
        });
    }

    /** Returns the view. */
    public IlvManagerView getView() {
        return view;
    }

    /** Sets whether the view is drawn double buffered. */
    public void setDoubleBuffering(boolean doubleBuffering) {
        view.setDoubleBuffered(doubleBuffering);
    }

    private void updateBars() {
        IlvRect box = view.getManager().computeBBox(view.getTransformer());
        if (box == null) {
            box = new IlvRect();
        }
        int w = view.getWidth();
        int h = view.getHeight();
        scrolling = true;
        hbar.setValues(0, w, (int) Math.min(box.x, 0), (int) Math.max(box.x + box.width, w));
        vbar.setValues(0, h, (int) Math.min(box.y, 0), (int) Math.max(box.y + box.height, h));
        lastH = 0;
        lastV = 0;
        scrolling = false;
    }

    /** Moves the view's transformer by the scroll bars' move. */
    public void adjustmentValueChanged(AdjustmentEvent e) {
        if (scrolling) {
            return;
        }
        int dx = hbar.getValue() - lastH;
        int dy = vbar.getValue() - lastV;
        lastH = hbar.getValue();
        lastV = vbar.getValue();
        IlvTransformer t = view.getTransformer();
        t.translate(-dx, -dy);
        scrolling = true;
        view.setTransformer(t);
        scrolling = false;
    }
}
