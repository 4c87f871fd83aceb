/*
 * Stand-in for the graph layout library (no registry serves it): places the nodes along a horizontal
 * bus, alternately above and below it.
 */
package ilog.views.graphlayout.bus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ilog.views.IlvGraphic;
import ilog.views.graphlayout.IlvGraphLayout;

/**
 * Places the nodes in order along a line, alternately above and below it, in rows of at most
 * ten nodes.
 */
public class IlvBusLayout extends IlvGraphLayout {

    private static final int PER_ROW = 10;

    protected void layout() {
        List<IlvGraphic> nodes = getNodes();
        double[] size = maxNodeSize();
        double dx = size[0] + 20;
        double dy = size[1] + 20;
        Map<IlvGraphic, double[]> pos = new HashMap<>();
        for (int i = 0; i < nodes.size(); i++) {
            int row = i / PER_ROW;
            int col = i % PER_ROW;
            double busY = row * 3 * dy;
            pos.put(nodes.get(i), new double[] {(col / 2) * dx + (col % 2) * dx / 2, busY + (col % 2 == 0 ? -dy / 2 : dy / 2)});
        }
        place(pos);
    }
}
