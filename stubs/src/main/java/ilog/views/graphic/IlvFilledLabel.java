/*
 * Stand-in for the graph view library (no registry serves it): a text in a filled box.
 */
package ilog.views.graphic;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

/**
 * A label: its text centred in a box filled with the background colour and framed with the
 * foreground colour.
 */
public class IlvFilledLabel extends IlvGraphic {

    private static final Font FONT = new Font("Dialog", Font.PLAIN, 12);

    private String label;
    private IlvRect rect;

    /** Makes a label centred at a point, its box sized to the text. */
    public IlvFilledLabel(IlvPoint center, String label) {
        this.label = label;
        Rectangle2D size = FONT.getStringBounds(label, new FontRenderContext(null, true, true));
        float w = (float) size.getWidth() + 8;
        float h = (float) size.getHeight() + 6;
        rect = new IlvRect(center.x - w / 2, center.y - h / 2, w, h);
    }

    /** Makes a label in the given box. */
    public IlvFilledLabel(IlvRect rect, String label) {
        this.label = label;
        this.rect = new IlvRect(rect.x, rect.y, rect.width, rect.height);
    }

    /** Returns the text. */
    public String getLabel() {
        return label;
    }

    public IlvRect boundingBox(IlvTransformer t) {
        return mapped(new IlvRect(rect.x, rect.y, rect.width, rect.height), t);
    }

    public void translate(float dx, float dy) {
        rect = new IlvRect(rect.x + dx, rect.y + dy, rect.width, rect.height);
    }

    public void draw(Graphics2D g, IlvTransformer t) {
        IlvRect r = boundingBox(t);
        g.setColor(getBackground());
        g.fill(r);
        drawFrame(g, r);
        double zoom = t == null ? 1 : t.getZoomY();
        Font font = FONT.deriveFont((float) (FONT.getSize2D() * zoom));
        g.setFont(font);
        Rectangle2D size = font.getStringBounds(label, g.getFontRenderContext());
        g.setColor(getForeground());
        g.drawString(label, (float) (r.getCenterX() - size.getWidth() / 2),
                     (float) (r.getCenterY() - size.getHeight() / 2 - size.getY()));
    }

    /** Draws the frame of the box. */
    protected void drawFrame(Graphics2D g, IlvRect r) {
        g.setColor(getForeground());
        g.draw(r);
    }
}
