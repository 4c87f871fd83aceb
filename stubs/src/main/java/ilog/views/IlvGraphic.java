/*
 * Stand-in for the graph view library (no registry serves it): the base of the graphic objects a
 * manager holds and draws.
 */
package ilog.views;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.HashMap;
import java.util.Map;

/**
 * A graphic object with a name, colours and properties, drawn under a transformer.
 */
public abstract class IlvGraphic implements Cloneable {

    private String name;
    private Color foreground = Color.black;
    private Color background = Color.white;
    private Map<String, Object> properties = new HashMap<>();

    /** Returns the bounding box, mapped by the transformer when one is given. */
    public abstract IlvRect boundingBox(IlvTransformer t);

    /** Draws the object under the transformer. */
    public abstract void draw(Graphics2D g, IlvTransformer t);

    /** Moves the object by (dx, dy) manager units. */
    public abstract void translate(float dx, float dy);

    /** Returns whether a view point lies on the object. */
    public boolean contains(IlvPoint p, IlvTransformer t) {
        return boundingBox(t).contains(p);
    }

    /** Returns the name, or null. */
    public String getName() {
        return name;
    }

    /** Sets the name. */
    public void setName(String name) {
        this.name = name;
    }

    /** Returns the foreground colour. */
    public Color getForeground() {
        return foreground;
    }

    /** Sets the foreground colour. */
    public void setForeground(Color color) {
        foreground = color;
    }

    /** Returns the background colour. */
    public Color getBackground() {
        return background;
    }

    /** Sets the background colour. */
    public void setBackground(Color color) {
        background = color;
    }

    /** Sets a property; null removes it. */
    public void setProperty(String key, Object value) {
        if (value == null) {
            properties.remove(key);
        } else {
            properties.put(key, value);
        }
    }

    /** Returns a property, or null. */
    public Object getProperty(String key) {
        return properties.get(key);
    }

    /** Returns a copy of the object (points are copied too). */
    public IlvGraphic copy() {
        try {
            IlvGraphic g = (IlvGraphic) super.clone();
            g.properties = new HashMap<>(properties);
            g.copyParts();
            return g;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Called on a fresh copy to copy the parts it must not share. */
    protected void copyParts() {
    }

    /** Returns the view rectangle of a manager rectangle. */
    protected static IlvRect mapped(IlvRect r, IlvTransformer t) {
        if (t != null) {
            t.apply(r);
        }
        return r;
    }
}
