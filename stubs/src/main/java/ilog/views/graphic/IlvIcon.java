/*
 * Stand-in for the graph view library (no registry serves it): an image drawn in a box.
 */
package ilog.views.graphic;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

import ilog.views.IlvGraphic;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

/**
 * An image scaled into a box.
 */
public class IlvIcon extends IlvGraphic {

    private final Image image;
    private IlvRect rect;

    /** Makes an icon of the image at a URL. */
    public IlvIcon(URL url, IlvRect rect) {
        this(Toolkit.getDefaultToolkit().getImage(url), rect);
    }

    /** Makes an icon of an image. */
    public IlvIcon(Image image, IlvRect rect) {
        this.image = image;
        this.rect = new IlvRect(rect.x, rect.y, rect.width, rect.height);
    }

    /** Returns the image. */
    public Image getImage() {
        return image;
    }

    public IlvRect boundingBox(IlvTransformer t) {
        return mapped(new IlvRect(rect.x, rect.y, rect.width, rect.height), t);
    }

    public void translate(float dx, float dy) {
        rect = new IlvRect(rect.x + dx, rect.y + dy, rect.width, rect.height);
    }

    public void draw(Graphics2D g, IlvTransformer t) {
        IlvRect r = boundingBox(t);
        if (r.width > 0 && r.height > 0) {
            g.drawImage(image, (int) r.x, (int) r.y, (int) r.width, (int) r.height, null);
        }
    }
}
