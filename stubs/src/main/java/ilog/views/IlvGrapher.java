/*
 * Stand-in for the graph view library (no registry serves it): a manager of nodes and the links
 * between them.
 */
package ilog.views;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A manager that knows which objects are nodes and which are links.
 */
public class IlvGrapher extends IlvManager {

    private final List<IlvGraphic> nodes = new CopyOnWriteArrayList<>();
    private final List<IlvLinkImage> links = new CopyOnWriteArrayList<>();

    /** Makes a grapher with one layer. */
    public IlvGrapher() {
        this(1);
    }

    /** Makes a grapher with the given number of layers. */
    public IlvGrapher(int layerCount) {
        super(layerCount);
    }

    /** Adds a node on a layer. */
    public void addNode(IlvGraphic node, int layer, boolean redraw) {
        nodes.add(node);
        addObject(node, layer, redraw);
    }

    /** Adds a node on layer 0. */
    public void addNode(IlvGraphic node, boolean redraw) {
        addNode(node, 0, redraw);
    }

    /** Adds a link on a layer. */
    public void addLink(IlvLinkImage link, int layer, boolean redraw) {
        links.add(link);
        addObject(link, layer, redraw);
    }

    /** Returns the nodes. */
    public List<IlvGraphic> getNodes() {
        return nodes;
    }

    /** Returns the links. */
    public List<IlvLinkImage> getLinks() {
        return links;
    }

    /** Returns whether an object is a node. */
    public boolean isNode(IlvGraphic g) {
        return nodes.contains(g);
    }

    protected void objectRemoved(IlvGraphic g) {
        super.objectRemoved(g);
        nodes.remove(g);
        links.remove(g);
        for (IlvLinkImage l : links) {
            if (l.getFrom() == g || l.getTo() == g) {
                removeObject(l, false);
            }
        }
    }
}
