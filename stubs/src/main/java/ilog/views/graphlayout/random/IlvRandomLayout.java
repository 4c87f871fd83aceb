/*
 * Stand-in for the graph layout library (no registry serves it): places the nodes at random in a
 * square that grows with their number.
 */
package ilog.views.graphlayout.random;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import ilog.views.IlvGraphic;
import ilog.views.graphlayout.IlvGraphLayout;

/**
 * Places the nodes at random positions.
 */
public class IlvRandomLayout extends IlvGraphLayout {

    private final Random random = new Random();

    protected void layout() {
        List<IlvGraphic> nodes = getNodes();
        double[] size = maxNodeSize();
        double side = Math.sqrt(nodes.size()) * 2 * Math.max(size[0], size[1]);
        Map<IlvGraphic, double[]> pos = new HashMap<>();
        for (IlvGraphic n : nodes) {
            pos.put(n, new double[] {random.nextDouble() * side, random.nextDouble() * side});
        }
        place(pos);
    }
}
