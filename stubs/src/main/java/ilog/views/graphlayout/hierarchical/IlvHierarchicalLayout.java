/*
 * Stand-in for the graph layout library (no registry serves it): lays the graph out in levels along
 * the flow of its links.
 */
package ilog.views.graphlayout.hierarchical;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ilog.views.IlvGraphic;
import ilog.views.IlvLinkImage;
import ilog.views.IlvRect;
import ilog.views.graphlayout.IlvGraphLayout;

/**
 * A node's level is the longest chain of links leading to it; each level is ordered by the mean
 * place of its neighbours in the level before. Flow direction: 1 to the right, 2 downwards, 4 to
 * the left, 8 upwards. Level justification: 4 nodes at the start of their level's band, 8
 * centred, 16 at its end. Links stay straight: the link and connector styles are only kept.
 */
public class IlvHierarchicalLayout extends IlvGraphLayout {

    private static final double LEVEL_GAP = 40;

    private int levelJustification = 8;
    private int flowDirection = 2;
    private int globalLinkStyle;
    private int connectorStyle;

    /** Sets where nodes lie in their level's band. */
    public void setLevelJustification(int justification) {
        levelJustification = justification;
    }

    /** Returns where nodes lie in their level's band. */
    public int getLevelJustification() {
        return levelJustification;
    }

    /** Sets the direction the levels follow. */
    public void setFlowDirection(int direction) {
        flowDirection = direction;
    }

    /** Returns the direction the levels follow. */
    public int getFlowDirection() {
        return flowDirection;
    }

    /** Sets the link style (kept only). */
    public void setGlobalLinkStyle(int style) {
        globalLinkStyle = style;
    }

    /** Returns the link style. */
    public int getGlobalLinkStyle() {
        return globalLinkStyle;
    }

    /** Sets the connector style (kept only). */
    public void setConnectorStyle(int style) {
        connectorStyle = style;
    }

    /** Returns the connector style. */
    public int getConnectorStyle() {
        return connectorStyle;
    }

    protected void layout() {
        List<IlvGraphic> nodes = getNodes();
        int n = nodes.size();
        Map<IlvGraphic, Integer> level = new HashMap<>();
        for (IlvGraphic g : nodes) {
            level.put(g, 0);
        }
        boolean changed = true;
        for (int it = 0; it < n && changed; it++) {
            changed = false;
            for (IlvLinkImage l : getLinks()) {
                Integer lf = level.get(l.getFrom());
                Integer lt = level.get(l.getTo());
                if (lf != null && lt != null && l.getFrom() != l.getTo() && lf + 1 < n && lt < lf + 1) {
                    level.put(l.getTo(), lf + 1);
                    changed = true;
                }
            }
        }
        List<List<IlvGraphic>> levels = new ArrayList<>();
        for (IlvGraphic g : nodes) {
            while (levels.size() <= level.get(g)) {
                levels.add(new ArrayList<>());
            }
            levels.get(level.get(g)).add(g);
        }
        boolean vertical = flowDirection == 2 || flowDirection == 8;
        double[] size = maxNodeSize();
        double breadth = (vertical ? size[0] : size[1]) + 20;
        Map<IlvGraphic, double[]> pos = new HashMap<>();
        double depth = 0;
        List<IlvGraphic> previous = new ArrayList<>();
        for (List<IlvGraphic> lv : levels) {
            Map<IlvGraphic, Double> key = new HashMap<>();
            for (int i = 0; i < lv.size(); i++) {
                double sum = 0;
                int count = 0;
                for (IlvGraphic nb : getNeighbours(lv.get(i))) {
                    int idx = previous.indexOf(nb);
                    if (idx >= 0) {
                        sum += idx;
                        count++;
                    }
                }
                key.put(lv.get(i), count > 0 ? sum / count : i);
            }
            lv.sort((a, b) -> Double.compare(key.get(a), key.get(b)));
            double band = 0;
            for (IlvGraphic g : lv) {
                IlvRect b = g.boundingBox(null);
                band = Math.max(band, vertical ? b.height : b.width);
            }
            for (int i = 0; i < lv.size(); i++) {
                IlvRect b = lv.get(i).boundingBox(null);
                double s = vertical ? b.height : b.width;
                double v = levelJustification == 4 ? depth + s / 2
                    : levelJustification == 16 ? depth + band - s / 2 : depth + band / 2;
                double u = i * breadth - (lv.size() - 1) * breadth / 2;
                pos.put(lv.get(i), flowDirection == 8 ? new double[] {u, -v}
                    : flowDirection == 1 ? new double[] {v, u}
                    : flowDirection == 4 ? new double[] {-v, u} : new double[] {u, v});
            }
            depth += band + LEVEL_GAP;
            previous = lv;
        }
        place(pos);
    }
}
