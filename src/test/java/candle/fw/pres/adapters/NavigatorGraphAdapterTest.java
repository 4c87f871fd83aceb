package candle.fw.pres.adapters;

import static org.junit.Assert.assertEquals;

import candle.fw.model.PBased;
import candle.fw.model.PBasedGraph;
import candle.fw.model.PBasedModel;

import ilog.views.IlvGrapher;
import ilog.views.IlvRect;

import java.awt.Point;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * A navigator item dropped on a navigator graph view becomes a node of the view's own graph,
 * fixed where it was dropped; dropped again, it moves. Runs under a display (xvfb).
 */
public class NavigatorGraphAdapterTest {

    @Test
    public void droppedItemBecomesANodeWhereItWasDropped() throws Exception {
        final NavigatorGraphAdapter view = (NavigatorGraphAdapter) GraphAdapterTest.show(
            NavigatorGraphAdapter.class.getName(), new PBasedModel(), null);

        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                view.createNode(GraphAdapterTest.system("alpha", "Alpha agent"), new Point(120, 80));
                view.createNode(GraphAdapterTest.system("alpha", "Alpha agent"), new Point(40, 30));
            }
        });

        IlvGrapher grapher = GraphAdapterTest.grapher(view);
        assertEquals(1, grapher.getNodes().size());
        IlvRect box = grapher.getObject("alpha").boundingBox(null);
        assertEquals(40, box.getCenterX(), 0.5);
        assertEquals(30, box.getCenterY(), 0.5);
        PBasedGraph graph = (PBasedGraph) view.getState().getProperty("PBasedGraph");
        assertEquals(Boolean.TRUE, ((PBased) graph.nodes().nextElement()).getProperty("-4254"));
    }
}
