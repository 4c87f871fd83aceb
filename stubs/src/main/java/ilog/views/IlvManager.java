/*
 * Stand-in for the graph view library (no registry serves it): a manager holds graphic objects
 * on layers and draws the visible layers, lowest first, in its views.
 */
package ilog.views;

import java.awt.Graphics2D;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Graphic objects on numbered layers, with named properties.
 */
public class IlvManager {

    private final List<List<IlvGraphic>> layers = new ArrayList<>();
    private final List<Boolean> visible = new ArrayList<>();
    private final Set<IlvGraphic> unselectable = new HashSet<>();
    private final Map<String, IlvNamedProperty> namedProperties = new HashMap<>();
    private final List<IlvManagerView> views = new CopyOnWriteArrayList<>();
    private boolean contentsAdjusting;

    /** Makes a manager with one layer. */
    public IlvManager() {
        this(1);
    }

    /** Makes a manager with the given number of layers. */
    public IlvManager(int layerCount) {
        layer(layerCount - 1);
    }

    private List<IlvGraphic> layer(int index) {
        while (layers.size() <= index) {
            layers.add(new CopyOnWriteArrayList<>());
            visible.add(Boolean.TRUE);
        }
        return layers.get(index);
    }

    /** Returns the number of layers. */
    public int getLayersCount() {
        return layers.size();
    }

    /** Adds an object on a layer. */
    public void addObject(IlvGraphic g, int layer, boolean redraw) {
        layer(layer).add(g);
        if (redraw) {
            reDraw();
        }
    }

    /** Adds an object on layer 0. */
    public void addObject(IlvGraphic g, boolean redraw) {
        addObject(g, 0, redraw);
    }

    /** Removes an object. */
    public void removeObject(IlvGraphic g, boolean redraw) {
        for (List<IlvGraphic> l : layers) {
            l.remove(g);
        }
        objectRemoved(g);
        if (redraw) {
            reDraw();
        }
    }

    /** Called after an object left the manager. */
    protected void objectRemoved(IlvGraphic g) {
        unselectable.remove(g);
    }

    /** Returns the objects of a layer, in drawing order. */
    public List<IlvGraphic> getObjects(int layer) {
        return layer(layer);
    }

    /** Returns the first object of the given name, or null. */
    public IlvGraphic getObject(String name) {
        for (List<IlvGraphic> l : layers) {
            for (IlvGraphic g : l) {
                if (name != null && name.equals(g.getName())) {
                    return g;
                }
            }
        }
        return null;
    }

    /** Returns the top selectable object of a visible layer under a point of a view, or null. */
    public IlvGraphic getObject(IlvPoint p, IlvManagerView view) {
        for (int i = layers.size() - 1; i >= 0; i--) {
            List<IlvGraphic> l = layers.get(i);
            for (int j = l.size() - 1; j >= 0 && isVisible(i); j--) {
                IlvGraphic g = l.get(j);
                if (isSelectable(g) && g.contains(p, view.getTransformer())) {
                    return g;
                }
            }
        }
        return null;
    }

    /** Removes every object. */
    public void deleteAll(boolean redraw) {
        for (int i = 0; i < layers.size(); i++) {
            deleteAll(i, false);
        }
        if (redraw) {
            reDraw();
        }
    }

    /** Removes every object of a layer. */
    public void deleteAll(int layer, boolean redraw) {
        List<IlvGraphic> l = layer(layer);
        List<IlvGraphic> removed = new ArrayList<>(l);
        l.clear();
        for (IlvGraphic g : removed) {
            objectRemoved(g);
        }
        if (redraw) {
            reDraw();
        }
    }

    /** Shows or hides a layer. */
    public void setVisible(int layer, boolean show, boolean redraw) {
        layer(layer);
        visible.set(layer, show);
        if (redraw) {
            reDraw();
        }
    }

    /** Returns whether a layer is shown. */
    public boolean isVisible(int layer) {
        return layer < visible.size() && visible.get(layer);
    }

    /** Sets whether an object can be selected in a view. */
    public void setSelectable(IlvGraphic g, boolean selectable) {
        if (selectable) {
            unselectable.remove(g);
        } else {
            unselectable.add(g);
        }
    }

    /** Returns whether an object can be selected in a view. */
    public boolean isSelectable(IlvGraphic g) {
        return !unselectable.contains(g);
    }

    /** Marks a batch of changes; ending one redraws. */
    public void setContentsAdjusting(boolean adjusting) {
        contentsAdjusting = adjusting;
        if (!adjusting) {
            reDraw();
        }
    }

    /** Returns whether a batch of changes is running. */
    public boolean isContentsAdjusting() {
        return contentsAdjusting;
    }

    /** Redraws the views. */
    public void reDraw() {
        for (IlvManagerView v : views) {
            v.contentsChanged();
        }
    }

    /** Applies a function to every object; objects it adds are not visited. */
    public void map(IlvApplyObject f, Object arg) {
        for (List<IlvGraphic> l : new ArrayList<>(layers)) {
            for (IlvGraphic g : new ArrayList<>(l)) {
                f.apply(g, arg);
            }
        }
    }

    /** Returns a named property, or null. */
    public IlvNamedProperty getNamedProperty(String name) {
        return namedProperties.get(name);
    }

    /** Stores a named property under its name. */
    public void setNamedProperty(IlvNamedProperty property) {
        namedProperties.put(property.getName(), property);
    }

    /**
     * Reads a vector map or graph file. This stand-in reads no such files: it always throws, so
     * callers take their fallback.
     */
    public void read(String fileName) throws IOException {
        throw new IOException("vector files are not read by this stand-in: " + fileName);
    }

    /** Reads a vector map or graph file; see read(String). */
    public void read(URL url) throws IOException {
        read(String.valueOf(url));
    }

    /** Returns the box around the objects of the visible layers, mapped by t, or null. */
    public IlvRect computeBBox(IlvTransformer t) {
        IlvRect box = null;
        for (int i = 0; i < layers.size(); i++) {
            for (IlvGraphic g : layers.get(i)) {
                if (isVisible(i)) {
                    IlvRect r = g.boundingBox(t);
                    if (box == null) {
                        box = r;
                    } else {
                        box.add(r);
                    }
                }
            }
        }
        return box;
    }

    /** Draws the visible layers, lowest first. */
    public void draw(Graphics2D g, IlvTransformer t) {
        for (int i = 0; i < layers.size(); i++) {
            for (IlvGraphic o : layers.get(i)) {
                if (isVisible(i)) {
                    o.draw(g, t);
                }
            }
        }
    }

    void addView(IlvManagerView view) {
        views.add(view);
    }
}
