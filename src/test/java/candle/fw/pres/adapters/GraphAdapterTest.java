package candle.fw.pres.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import candle.fw.model.ObjectFactory;
import candle.fw.model.PBasedGraph;
import candle.fw.model.PBasedModel;
import candle.fw.model.PropertySet;
import candle.fw.pres.MenuBarAdapterTest;

import ilog.views.IlvGrapher;
import ilog.views.IlvManagerView;
import ilog.views.IlvRect;
import ilog.views.graphic.IlvFilledLabel;
import ilog.views.graphic.IlvIcon;

import java.awt.Component;
import java.awt.Image;
import java.awt.image.PixelGrabber;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * A topology view draws the managed systems of its graph and the links between them, laid out
 * as its state says. Runs under a display (xvfb).
 */
public class GraphAdapterTest {

    static PropertySet system(String id, String name) {
        PropertySet node = new PropertySet();
        node.putProperty("-1020", id);
        node.putProperty("-1022", name);
        return node;
    }

    /** Builds a graph view as the workspace does, then shows the model. */
    static GraphAdapter show(String className, PBasedModel state, PBasedGraph graph) throws Exception {
        PBasedModel def = new PBasedModel();
        def.putProperty("-1021", className);
        def.putProperty("-1022", "Topology");
        def.putProperty("-1029", state);
        return JCBarChartAdapterTest.onEdt(() -> {
            GraphAdapter view = (GraphAdapter) ObjectFactory.make(def);
            view.setModel(graph);
            view.updateComponentFromState();
            view.registerComponentListeners();
            view.refreshFromModel();
            return view;
        });
    }

    public static IlvGrapher grapher(GraphAdapter view) {
        return (IlvGrapher) ((IlvManagerView) view.getComponent()).getManager();
    }

    @Test
    public void drawsTheSystemsAndTheirLinksAsATree() throws Exception {
        PBasedGraph graph = new PBasedGraph();
        PropertySet hub = system("hub", "Hub server");
        hub.putProperty("ROOT", Boolean.TRUE);
        PropertySet alpha = system("alpha", "Alpha agent");
        PropertySet beta = system("beta", "Beta agent");
        graph.addEdge(hub, alpha, null);
        graph.addEdge(hub, beta, null);
        PBasedModel state = new PBasedModel();
        state.putProperty("-4251", Integer.valueOf(1)); // tree layout

        GraphAdapter view = show(GraphAdapter.class.getName(), state, graph);

        IlvGrapher grapher = grapher(view);
        assertEquals(3, grapher.getNodes().size());
        assertEquals(2, grapher.getLinks().size());
        assertEquals("Alpha agent", ((IlvFilledLabel) grapher.getObject("alpha")).getLabel());
        IlvRect top = grapher.getObject("hub").boundingBox(null);
        IlvRect left = grapher.getObject("alpha").boundingBox(null);
        IlvRect right = grapher.getObject("beta").boundingBox(null);
        assertTrue(top.getCenterY() < left.getCenterY());
        assertEquals(left.getCenterY(), right.getCenterY(), 0.5);
        assertTrue(left.getCenterX() < top.getCenterX() && top.getCenterX() < right.getCenterX());
    }

    /**
     * A background image as the properties page stores it ("<type>:<name>"), with "Fit to view"
     * ("-4258") ticked, is drawn under the systems.
     */
    @Test(timeout = 60000)
    public void drawsTheBackgroundImageThePageChose() throws Exception {
        PBasedGraph graph = new PBasedGraph();
        graph.addNode(system("alpha", "Alpha agent"));
        PBasedModel state = new PBasedModel();
        state.putProperty("-3000", "-3000:world.gif");
        state.putProperty("-4258", Boolean.TRUE);

        IlvGrapher grapher = grapher(show(GraphAdapter.class.getName(), state, graph));
        while (grapher.getObjects(GraphAdapter.IMAGE_LAYER).isEmpty()) {
            Thread.sleep(100);
        }
    }

    /**
     * On a geographic map (maps/world.gif, its extents in properties/maps.properties) the
     * systems stand where their latitude and longitude project onto the map.
     */
    @Test(timeout = 60000)
    public void placesSystemsOnTheProjectedMapByLatitudeAndLongitude() throws Exception {
        PBasedGraph graph = new PBasedGraph();
        PropertySet greenwich = system("greenwich", "Greenwich");
        greenwich.putProperty("longitude", Double.valueOf(0));
        greenwich.putProperty("latitude", Double.valueOf(0));
        PropertySet east = system("east", "East");
        east.putProperty("longitude", "90.0");
        east.putProperty("latitude", "45.0");
        graph.addNode(greenwich);
        graph.addNode(east);
        PBasedModel state = new PBasedModel();
        state.putProperty("-4263", Boolean.TRUE); // a geographic map
        state.putProperty("-3000", "world.gif");

        GraphAdapter view = show(GraphAdapter.class.getName(), state, graph);

        IlvGrapher grapher = grapher(view);
        while (grapher.getObjects(GraphAdapter.IMAGE_LAYER).isEmpty() || grapher.getNodes().size() < 2) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                }
            });
        }
        IlvRect map = grapher.getObjects(GraphAdapter.IMAGE_LAYER).get(0).boundingBox(null);
        IlvRect origin = grapher.getObject("greenwich").boundingBox(null);
        IlvRect northEast = grapher.getObject("east").boundingBox(null);
        assertEquals(map.getCenterX(), origin.getCenterX(), 1);
        assertEquals(map.getCenterY(), origin.getCenterY(), 1);
        assertEquals(map.getX() + map.getWidth() * 3 / 4, northEast.getCenterX(), 1);
        assertEquals(map.getY() + map.getHeight() / 4, northEast.getCenterY(), 1);
        // the map's own pixels are drawn: its extents give the longitudes in their order
        int[] middle = new int[1];
        Image projected = ((IlvIcon) grapher.getObjects(GraphAdapter.IMAGE_LAYER).get(0)).getImage();
        new PixelGrabber(projected, (int) map.getWidth() / 2, (int) map.getHeight() / 2, 1, 1, middle, 0, 1).grabPixels();
        assertTrue((middle[0] >>> 24) != 0);
    }

    /**
     * A geographic view whose map file is missing still draws its systems from the first update
     * and takes the status bar being turned on, and so does a view with an image not fitted to
     * it; one whose map fails to project shows itself again.
     */
    @Test(timeout = 60000)
    public void aViewWhoseMapIsNotProjectedStillShowsItsSystems() throws Exception {
        PropertySet east = system("east", "East");
        east.putProperty("longitude", "90.0");
        east.putProperty("latitude", "45.0");
        PBasedGraph graph = new PBasedGraph();
        graph.addNode(east);
        PBasedModel state = new PBasedModel();
        state.putProperty("-4263", Boolean.TRUE);
        state.putProperty("-3000", "missing.gif");
        GraphAdapter view = show(GraphAdapter.class.getName(), state, graph);
        assertEquals(1, grapher(view).getNodes().size());
        JCBarChartAdapterTest.onEdt(() -> state.putProperty("-4267", Boolean.TRUE));

        // an image without "Fit to view" is not projected, so no update waits for it
        PBasedModel unfitted = new PBasedModel();
        unfitted.putProperty("-3000", "-3000:world.gif");
        assertEquals(1, grapher(show(GraphAdapter.class.getName(), unfitted, graph)).getNodes().size());

        // broken.gif, among the test resources, is no image
        PBasedModel broken = new PBasedModel();
        broken.putProperty("-4263", Boolean.TRUE);
        broken.putProperty("-3000", "broken.gif");
        GraphAdapter failed = show(GraphAdapter.class.getName(), broken, graph);
        MenuBarAdapterTest.waitFor(() -> JCBarChartAdapterTest.onEdt(() -> ((Component) failed.getComponent()).isVisible() ? failed : null));
        assertEquals(1, (int) JCBarChartAdapterTest.onEdt(() -> {
            failed.refreshFromModel();
            return grapher(failed).getNodes().size();
        }));
    }
}
