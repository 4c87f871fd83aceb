/*
 * Stand-in for the graph layout library (no registry serves it): lays the graph out as trees: each
 * level one step further from the root, every parent placed over its children.
 */
package ilog.views.graphlayout.tree;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ilog.views.IlvGraphic;
import ilog.views.IlvLinkImage;
import ilog.views.graphlayout.IlvGraphLayout;

/**
 * A tree layout. Roots are the set root, then nodes without incoming links, then any node not
 * yet reached. Orientation: 0 root at the top, 1 at the left, 2 at the bottom, 3 at the right.
 * Alignment: 0 a parent centred over its children, 2 over its first child, 3 over its last.
 */
public class IlvTreeLayout extends IlvGraphLayout {

    private IlvGraphic root;
    private int alignment;
    private int orientation;
    private double verticalOffset = 20;
    private double horizontalOffset = 20;

    /** Sets the root. */
    public void setRoot(IlvGraphic root) {
        this.root = root;
    }

    /** Returns the root, or null. */
    public IlvGraphic getRoot() {
        return root;
    }

    /** Sets the alignment of parents over their children. */
    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    /** Returns the alignment of parents over their children. */
    public int getAlignment() {
        return alignment;
    }

    /** Sets the side the root is on. */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /** Returns the side the root is on. */
    public int getOrientation() {
        return orientation;
    }

    /** Sets the gap between levels. */
    public void setVerticalOffset(double offset) {
        verticalOffset = offset;
    }

    /** Sets the gap between siblings. */
    public void setHorizontalOffset(double offset) {
        horizontalOffset = offset;
    }

    protected void layout() {
        List<IlvGraphic> nodes = getNodes();
        Set<IlvGraphic> hasParent = new HashSet<>();
        for (IlvLinkImage l : getLinks()) {
            if (l.getFrom() != l.getTo()) {
                hasParent.add(l.getTo());
            }
        }
        Set<IlvGraphic> candidates = new LinkedHashSet<>();
        if (root != null && nodes.contains(root)) {
            candidates.add(root);
        }
        for (IlvGraphic n : nodes) {
            if (!hasParent.contains(n)) {
                candidates.add(n);
            }
        }
        candidates.addAll(nodes);
        Map<IlvGraphic, List<IlvGraphic>> children = new HashMap<>();
        Set<IlvGraphic> reached = new HashSet<>();
        List<IlvGraphic> roots = new ArrayList<>();
        for (IlvGraphic c : candidates) {
            if (!reached.add(c)) {
                continue;
            }
            roots.add(c);
            Deque<IlvGraphic> queue = new ArrayDeque<>(Collections.singleton(c));
            while (!queue.isEmpty()) {
                IlvGraphic n = queue.poll();
                for (IlvGraphic k : getNeighbours(n)) {
                    if (reached.add(k)) {
                        children.computeIfAbsent(n, x -> new ArrayList<>()).add(k);
                        queue.add(k);
                    }
                }
            }
        }
        double[] size = maxNodeSize();
        boolean vertical = orientation == 0 || orientation == 2;
        double breadth = (vertical ? size[0] : size[1]) + horizontalOffset;
        double depthStep = (vertical ? size[1] : size[0]) + verticalOffset;
        Map<IlvGraphic, double[]> pos = new HashMap<>();
        double[] next = {0};
        for (IlvGraphic r : roots) {
            placeSubtree(r, 0, children, pos, next, breadth, depthStep);
        }
        for (double[] p : pos.values()) {
            double u = p[0];
            double v = p[1];
            p[0] = orientation == 1 ? v : orientation == 3 ? -v : u;
            p[1] = orientation == 1 || orientation == 3 ? u : orientation == 2 ? -v : v;
        }
        place(pos);
    }

    private double placeSubtree(IlvGraphic node, int depth, Map<IlvGraphic, List<IlvGraphic>> children,
                                Map<IlvGraphic, double[]> pos, double[] next, double breadth, double depthStep) {
        List<IlvGraphic> kids = children.getOrDefault(node, Collections.emptyList());
        double u;
        if (kids.isEmpty()) {
            u = next[0];
            next[0] += breadth;
        } else {
            List<Double> us = new ArrayList<>();
            for (IlvGraphic k : kids) {
                us.add(placeSubtree(k, depth + 1, children, pos, next, breadth, depthStep));
            }
            double first = us.get(0);
            double last = us.get(us.size() - 1);
            u = alignment == 2 ? first : alignment == 3 ? last : (first + last) / 2;
        }
        pos.put(node, new double[] {u, depth * depthStep});
        return u;
    }
}
