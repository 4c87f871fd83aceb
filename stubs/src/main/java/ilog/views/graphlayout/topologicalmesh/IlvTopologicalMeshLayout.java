/*
 * Stand-in for the graph layout library (no registry serves it): places the nodes on a ring in
 * breadth-first order from a starting node, so that linked nodes lie close.
 */
package ilog.views.graphlayout.topologicalmesh;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ilog.views.IlvGraphic;
import ilog.views.graphlayout.IlvGraphLayout;

/**
 * Walks the graph breadth first from the starting node (the first node when none is set) and
 * places the nodes on a ring in that order.
 */
public class IlvTopologicalMeshLayout extends IlvGraphLayout {

    private IlvGraphic startingNode;

    /** Sets the node the walk starts from. */
    public void setStartingNode(IlvGraphic node) {
        startingNode = node;
    }

    /** Returns the node the walk starts from, or null. */
    public IlvGraphic getStartingNode() {
        return startingNode;
    }

    protected void layout() {
        List<IlvGraphic> nodes = getNodes();
        List<IlvGraphic> order = new ArrayList<>();
        List<IlvGraphic> starts = new ArrayList<>(nodes);
        if (startingNode != null && starts.remove(startingNode)) {
            starts.add(0, startingNode);
        }
        for (IlvGraphic s : starts) {
            Deque<IlvGraphic> queue = new ArrayDeque<>();
            if (!order.contains(s)) {
                order.add(s);
                queue.add(s);
            }
            while (!queue.isEmpty()) {
                for (IlvGraphic n : getNeighbours(queue.poll())) {
                    if (!order.contains(n)) {
                        order.add(n);
                        queue.add(n);
                    }
                }
            }
        }
        double[] size = maxNodeSize();
        double step = Math.max(size[0], size[1]) + 20;
        double r = Math.max(step, order.size() * step / (2 * Math.PI));
        Map<IlvGraphic, double[]> pos = new HashMap<>();
        for (int i = 0; i < order.size(); i++) {
            double a = 2 * Math.PI * i / order.size() - Math.PI / 2;
            pos.put(order.get(i), new double[] {r * Math.cos(a), r * Math.sin(a)});
        }
        place(pos);
    }
}
