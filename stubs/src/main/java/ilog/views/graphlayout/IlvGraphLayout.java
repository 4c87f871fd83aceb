/*
 * Stand-in for the graph layout library (no registry serves it): the base of the layouts. A layout is
 * attached to a grapher and moves its nodes (centres) to the positions it computes, leaving
 * fixed nodes where they are when asked to preserve them.
 */
package ilog.views.graphlayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvLinkImage;
import ilog.views.IlvRect;

/**
 * Computes node positions of the attached grapher.
 */
public abstract class IlvGraphLayout {

    /** The top-left corner the laid out graph starts at. */
    protected static final double ORIGIN = 20;

    private IlvGrapher grapher;
    private final Set<IlvGraphic> fixedNodes = new HashSet<>();
    private boolean preserveFixedNodes;
    private boolean animate;

    /** Attaches the grapher to lay out. */
    public void attach(IlvGrapher grapher) {
        this.grapher = grapher;
    }

    /** Detaches the grapher and forgets the fixed nodes. */
    public void detach() {
        grapher = null;
        fixedNodes.clear();
    }

    /** Returns the attached grapher, or null. */
    public IlvGrapher getGrapher() {
        return grapher;
    }

    /** Returns whether the layout can leave fixed nodes in place. */
    public boolean supportsPreserveFixedNodes() {
        return true;
    }

    /** Returns whether the layout can animate; these layouts move nodes at once. */
    public boolean supportsAnimation() {
        return false;
    }

    /** Marks a node as fixed or not. */
    public void setFixed(IlvGraphic node, boolean fixed) {
        if (fixed) {
            fixedNodes.add(node);
        } else {
            fixedNodes.remove(node);
        }
    }

    /** Returns whether a node is marked fixed. */
    public boolean isFixed(IlvGraphic node) {
        return fixedNodes.contains(node);
    }

    /** Sets whether fixed nodes keep their place. */
    public void setPreserveFixedNodes(boolean preserve) {
        preserveFixedNodes = preserve;
    }

    /** Returns whether fixed nodes keep their place. */
    public boolean isPreserveFixedNodes() {
        return preserveFixedNodes;
    }

    /** Sets whether the layout animates (kept only). */
    public void setAnimate(boolean animate) {
        this.animate = animate;
    }

    /** Returns whether the layout animates. */
    public boolean isAnimate() {
        return animate;
    }

    /**
     * Lays out the attached grapher, then redraws it when asked.
     */
    public IlvGraphLayoutReport performLayout(boolean force, boolean redraw) throws IlvGraphLayoutException {
        if (grapher == null) {
            throw new IlvGraphLayoutException("no grapher attached");
        }
        IlvGraphLayoutReport report = new IlvGraphLayoutReport();
        if (grapher.getNodes().isEmpty()) {
            report.setCode(IlvGraphLayoutReport.NOT_NEEDED);
        } else {
            layout();
            report.setCode(IlvGraphLayoutReport.LAYOUT_DONE);
        }
        if (redraw) {
            grapher.reDraw();
        }
        return report;
    }

    /** Computes and applies the positions. */
    protected abstract void layout();

    /** Returns the nodes of the grapher. */
    protected List<IlvGraphic> getNodes() {
        return new ArrayList<>(grapher.getNodes());
    }

    /** Returns the links of the grapher. */
    protected List<IlvLinkImage> getLinks() {
        return new ArrayList<>(grapher.getLinks());
    }

    /** Returns the nodes linked to a node, either way. */
    protected List<IlvGraphic> getNeighbours(IlvGraphic node) {
        List<IlvGraphic> result = new ArrayList<>();
        for (IlvLinkImage l : grapher.getLinks()) {
            IlvGraphic other = l.getFrom() == node ? l.getTo() : l.getTo() == node ? l.getFrom() : null;
            if (other != null && other != node && !result.contains(other)) {
                result.add(other);
            }
        }
        return result;
    }

    /** Returns whether a node may be moved. */
    protected boolean isMovable(IlvGraphic node) {
        return !(preserveFixedNodes && fixedNodes.contains(node));
    }

    /** Moves the centre of a node to (x, y) unless it stays fixed. */
    protected void moveNode(IlvGraphic node, double x, double y) {
        if (isMovable(node)) {
            IlvRect b = node.boundingBox(null);
            node.translate((float) (x - b.getCenterX()), (float) (y - b.getCenterY()));
        }
    }

    /** Returns the largest node width and height. */
    protected double[] maxNodeSize() {
        double w = 1;
        double h = 1;
        for (IlvGraphic n : grapher.getNodes()) {
            IlvRect b = n.boundingBox(null);
            w = Math.max(w, b.width);
            h = Math.max(h, b.height);
        }
        return new double[] {w, h};
    }

    /**
     * Moves the nodes to the given centres, shifted so that the graph starts at ORIGIN (when a
     * node stays fixed, the others are shifted only as far as they would start before ORIGIN).
     */
    protected void place(Map<IlvGraphic, double[]> centres) {
        double minX = Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        boolean anchored = false;
        for (Map.Entry<IlvGraphic, double[]> e : centres.entrySet()) {
            IlvRect b = e.getKey().boundingBox(null);
            if (isMovable(e.getKey())) {
                minX = Math.min(minX, e.getValue()[0] - b.width / 2);
                minY = Math.min(minY, e.getValue()[1] - b.height / 2);
            }
            anchored |= !isMovable(e.getKey());
        }
        double dx = anchored ? Math.max(0, ORIGIN - minX) : ORIGIN - minX;
        double dy = anchored ? Math.max(0, ORIGIN - minY) : ORIGIN - minY;
        for (Map.Entry<IlvGraphic, double[]> e : centres.entrySet()) {
            moveNode(e.getKey(), e.getValue()[0] + dx, e.getValue()[1] + dy);
        }
    }

    /**
     * Force-directed placement: linked nodes pull towards the given edge length, all nodes push
     * apart. Starts from the current positions (a circle when they coincide).
     */
    protected Map<IlvGraphic, double[]> forceDirected(double edgeLength, int iterations) {
        List<IlvGraphic> nodes = getNodes();
        Map<IlvGraphic, double[]> pos = new HashMap<>();
        Set<String> seen = new HashSet<>();
        for (int i = 0; i < nodes.size(); i++) {
            IlvRect b = nodes.get(i).boundingBox(null);
            double x = b.getCenterX();
            double y = b.getCenterY();
            if (!seen.add((int) x + "," + (int) y)) {
                double a = 2 * Math.PI * i / nodes.size();
                x += edgeLength * Math.cos(a);
                y += edgeLength * Math.sin(a);
            }
            pos.put(nodes.get(i), new double[] {x, y});
        }
        double temp = edgeLength * 2;
        for (int it = 0; it < iterations; it++) {
            Map<IlvGraphic, double[]> disp = new HashMap<>();
            for (IlvGraphic v : nodes) {
                double[] d = new double[2];
                double[] pv = pos.get(v);
                for (IlvGraphic u : nodes) {
                    if (u != v) {
                        double[] pu = pos.get(u);
                        double dx = pv[0] - pu[0];
                        double dy = pv[1] - pu[1];
                        double dist = Math.max(0.01, Math.hypot(dx, dy));
                        double f = edgeLength * edgeLength / dist;
                        d[0] += dx / dist * f;
                        d[1] += dy / dist * f;
                    }
                }
                disp.put(v, d);
            }
            for (IlvLinkImage l : getLinks()) {
                double[] pa = pos.get(l.getFrom());
                double[] pb = pos.get(l.getTo());
                if (pa == null || pb == null || pa == pb) {
                    continue;
                }
                double dx = pa[0] - pb[0];
                double dy = pa[1] - pb[1];
                double dist = Math.max(0.01, Math.hypot(dx, dy));
                double f = dist * dist / edgeLength;
                disp.get(l.getFrom())[0] -= dx / dist * f;
                disp.get(l.getFrom())[1] -= dy / dist * f;
                disp.get(l.getTo())[0] += dx / dist * f;
                disp.get(l.getTo())[1] += dy / dist * f;
            }
            for (IlvGraphic v : nodes) {
                if (!isMovable(v)) {
                    continue;
                }
                double[] d = disp.get(v);
                double len = Math.max(0.01, Math.hypot(d[0], d[1]));
                double step = Math.min(len, temp);
                pos.get(v)[0] += d[0] / len * step;
                pos.get(v)[1] += d[1] / len * step;
            }
            temp = Math.max(1, temp * 0.95);
        }
        return pos;
    }
}
