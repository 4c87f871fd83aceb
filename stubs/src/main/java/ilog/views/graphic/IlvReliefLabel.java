/*
 * Stand-in for the graph view library (no registry serves it): a text in a raised box.
 */
package ilog.views.graphic;

import java.awt.Graphics2D;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;

/**
 * A filled label whose box has a raised edge of the given thickness.
 */
public class IlvReliefLabel extends IlvFilledLabel {

    private final int thickness;

    /** Makes a label in the given box. */
    public IlvReliefLabel(IlvRect rect, String label, int thickness) {
        super(rect, label);
        this.thickness = thickness;
    }

    /** Makes a label centred at a point, its box sized to the text. */
    public IlvReliefLabel(IlvPoint center, String label, int thickness) {
        super(center, label);
        this.thickness = thickness;
    }

    protected void drawFrame(Graphics2D g, IlvRect r) {
        for (int i = 0; i < thickness; i++) {
            int x = (int) r.x + i;
            int y = (int) r.y + i;
            int w = (int) r.width - 2 * i - 1;
            int h = (int) r.height - 2 * i - 1;
            g.setColor(getBackground().brighter());
            g.drawLine(x, y, x + w, y);
            g.drawLine(x, y, x, y + h);
            g.setColor(getBackground().darker());
            g.drawLine(x, y + h, x + w, y + h);
            g.drawLine(x + w, y, x + w, y + h);
        }
    }
}
