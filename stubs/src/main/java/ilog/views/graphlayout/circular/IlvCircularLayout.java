/*
 * Stand-in for the graph layout library (no registry serves it): places the nodes evenly on a circle.
 */
package ilog.views.graphlayout.circular;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ilog.views.IlvGraphic;
import ilog.views.graphlayout.IlvGraphLayout;

/**
 * Places the nodes, in order, evenly on a circle large enough to keep them apart.
 */
public class IlvCircularLayout extends IlvGraphLayout {

    protected void layout() {
        List<IlvGraphic> nodes = getNodes();
        double[] size = maxNodeSize();
        double step = Math.max(size[0], size[1]) + 20;
        double r = Math.max(step, nodes.size() * step / (2 * Math.PI));
        Map<IlvGraphic, double[]> pos = new HashMap<>();
        for (int i = 0; i < nodes.size(); i++) {
            double a = 2 * Math.PI * i / nodes.size() - Math.PI / 2;
            pos.put(nodes.get(i), new double[] {r * Math.cos(a), r * Math.sin(a)});
        }
        place(pos);
    }
}
