/*
 * Checks how SGraphContext records state events on navigator tree nodes. A two-node tree is built
 * and events, made by a helper from a situation name, origin and severity, are fed through
 * setModelObjectState. After each event the test looks them up with locateEventInNode and reads
 * the node's properties. Open events are added, and calls carrying the same situation and origin
 * with different arguments remove them.
 */
package candle.fw.pres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import candle.fw.model.MappedEvent;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.model.PBasedTree;
import candle.kjr.swing.AugmentedObject;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.OrderedMap;

import org.junit.Test;

/**
 * The navigator context keeps the state events by node: an open event marks its node by
 * severity (with the glyph the tree draws) and is found again by the situation and origin of
 * its status, beside the node's other events; closing it removes both.
 */
public class SGraphContextTest {

    @Test
    public void stateEventsMarkTheirNodeUntilTheyClose() {
        PBasedTree tree = new PBasedTree();
        PBasedModel root = new PBasedModel("enterprise", "ENTERPRISE");
        PBasedModel system = new PBasedModel("winhost1", "SYSTEM");
        tree.addEdge(root, system, null);
        // The context must have the tree as its model before states are set, since the node is
        // found in it.
        SGraphContext context = new SGraphContext();
        context.setModel(tree);

        MappedEvent open = event("Disk_Low", "WINHOST1:WN", 5);
        // A fresh model with the same id and type is passed, yet the marks land on the tree's own
        // node, as the assertions on system show.
        context.setModelObjectState(new PBasedModel("winhost1", "SYSTEM"), open, 1, 5, 1, 5, 0);
        assertSame(open, context.locateEventInNode(system, "Disk_Low", "WINHOST1:WN", null));
        // The same situation with a different origin finds nothing, so both parts of the status
        // identify the event.
        assertNull(context.locateEventInNode(system, "Disk_Low", "LNXHOST1:LX", null));
        assertEquals(1, ((OrderedMap) system.getProperty("-1029")).size());
        assertTrue(system.getProperty("-1042") instanceof AugmentedObject);
        // Only the node the event names gets marks; its parent is left unchanged.
        assertNull(root.getProperty("-1029"));

        MappedEvent other = event("Cpu_High", "WINHOST1:WN", 90);
        context.setModelObjectState(new PBasedModel("winhost1", "SYSTEM"), other, 1, 90, 1, 90, 0);
        // A second situation on the same node leaves the first findable and grows the node's map
        // from 1 to 2 entries.
        assertSame(open, context.locateEventInNode(system, "Disk_Low", "WINHOST1:WN", null));
        assertEquals(2, ((OrderedMap) system.getProperty("-1029")).size());

        // New event objects with the same situation and origin close the earlier ones, so matching
        // is by those values, not by object identity.
        context.setModelObjectState(new PBasedModel("winhost1", "SYSTEM"),
            event("Disk_Low", "WINHOST1:WN", 5), 2, 5, 3, 0, 0);
        context.setModelObjectState(new PBasedModel("winhost1", "SYSTEM"),
            event("Cpu_High", "WINHOST1:WN", 90), 2, 90, 3, 0, 0);
        assertNull(context.locateEventInNode(system, "Disk_Low", "WINHOST1:WN", null));
        // Once the last event is closed, the node's properties are removed, not left as an empty
        // map.
        assertNull(system.getProperty("-1029"));
        assertNull(system.getProperty("-1042"));
    }

    /**
     * Builds one status row from situation and origin under the column names the context reads,
     * with an empty data table and the given severity.
     */
    private static MappedEvent event(String situation, String origin, int severity) {
        Array columns = new Array();
        columns.add("ISITSTSH.SITNAME");
        columns.add("ISITSTSH.ORIGINNODE");
        PBasedTable table = new PBasedTable("event", "ISITSTSH", columns);
        Array row = new Array();
        row.add(situation);
        row.add(origin);
        table.addRow(row);
        MappedEvent event = new MappedEvent();
        event.extraTable = table; // the situation status; the data are the states
        event.dataTable = new PBasedTable();
        event.severity = severity;
        return event;
    }
}
