package candle.fw.pres.adapters;

import candle.fw.model.InvalidObjException;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedGraph;
import candle.fw.model.PBasedModel;
import candle.fw.model.PropertySet;
import candle.fw.pres.Workspace;

import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;

import java.awt.Point;
import java.util.Enumeration;

/**
 * A graph view of navigator items. Its graph is its own ("internal") model, kept in the state
 * under "PBasedGraph": navigator items dropped on the view, as its state allows drops, become
 * nodes of that graph, fixed where they were dropped.
 */
public class NavigatorGraphAdapter extends GraphAdapter {

    /**
     * Initializes the graph view and makes it a drop target for navigator items.
     */
    public Object initialize(MutablePBased state) throws InvalidObjException {
        super.initialize(state);
        dndHelper = new NavigatorGraphAdapterDnDHelper(this);
        return this;
    }

    /**
     * Draws the view's own graph again.
     *
     * @param model the graph, or null for the one in the state
     */
    public void updateComponentFromInternalModel(PBasedModel model) {
        updateComponentFromModel(filterModel(model));
    }

    /**
     * Adds a navigator item to the view's graph as a node (or moves the node of the same id)
     * and draws the graph again.
     *
     * @param node the navigator item: its id "-1020" and name "-1022"
     * @param loc where it was dropped on the view, or null to leave its place to the layout
     */
    public void createNode(PBased node, Point loc) {
        MutablePBased state = getState();
        PBasedGraph graph = getModel() instanceof PBasedGraph ? (PBasedGraph) getModel()
                                                               : (PBasedGraph) state.getProperty("PBasedGraph");
        if (graph == null) {
            graph = new PBasedGraph();
            state.putProperty("PBasedGraph", graph);
        }
        Object id = node.getProperty("-1020");
        PropertySet graphNode = null;
        for (Enumeration e = graph.nodes(); id != null && e.hasMoreElements();) {
            Object n = e.nextElement();
            if (n instanceof PropertySet && id.equals(((PropertySet) n).getProperty("-1020")))
                graphNode = (PropertySet) n;
        }
        if (graphNode == null) {
            graphNode = new PropertySet();
            if (id != null)
                graphNode.putProperty("-1020", id);
            graphNode.putProperty("-1022", node.getProperty("-1022", ""));
            graph.addNode(graphNode);
        }
        if (loc != null) {
            IlvPoint p = new IlvPoint(loc.x, loc.y);
            ((IlvManagerView) getComponent()).getTransformer().inverse(p);
            graphNode.putProperty("-3004", new Point((int) p.x, (int) p.y));
            graphNode.putProperty("-4254", Boolean.TRUE);
        }
        Workspace workspace = getWorkspace();
        if (workspace != null)
            workspace.setWorkspaceChanged(true);
        updateComponentFromInternalModel(graph);
    }
}
