/*
 * Checks that an event console shows the situation events pushed to it, by wiring the console to
 * its event source by hand. The source is a window bound to an applet, a workspace, and a
 * `PushKeyedContext` bound to that window with the console added. A `StateEventHandler` on the
 * context feeds a `StateEventObserver`, so each table built by `event` passes from observer to
 * handler to context to console. The first test pauses the console and resumes it. The second test
 * delivers eleven accumulated events before a live one.
 */
package candle.fw.pres.adapters;

import static org.junit.Assert.assertEquals;

import candle.fw.model.Attribute;
import candle.fw.model.MappedEvent;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.model.StateEventObserver;
import candle.fw.pres.ObjectTypeMgr;
import candle.fw.pres.PushKeyedContext;
import candle.fw.pres.StateEventHandler;
import candle.fw.pres.Workspace;
import candle.fw.util.CNPAppContext;
import candle.fw.util.CNPAppContextMgr;

import com.objectspace.jgl.Array;

import java.applet.Applet;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * A situation event pushed to the state event observer of an event console's context goes
 * through its handler and context to the console, which shows it as a row; paused, the console
 * shows it only on resume (a display is needed).
 */
public class EventConsoleAdapterTest {

    /**
     * Uses the column id for properties "-1020", "-1022" and "-16009", and puts the type 4 under
     * "-16005".
     */
    private static Attribute column(String id) {
        Attribute a = new Attribute();
        a.putProperty("-1020", id);
        a.putProperty("-1022", id);
        a.putProperty("-16009", id);
        a.putProperty("-16005", Long.valueOf(4));
        return a;
    }

    /** The event table of a situation event of a system, as the event feed brings it. */
    private static PBasedTable event(String situation) {
        // Table "-1021" is set to "ISITSTSH" with three columns, DELTASTAT, SITNAME and
        // ORIGINNODE, and the single row's values follow that order.
        PBasedTable status = new PBasedTable();
        status.putProperty("-1021", "ISITSTSH");
        status.addColumn(column("ISITSTSH.DELTASTAT"));
        status.addColumn(column("ISITSTSH.SITNAME"));
        status.addColumn(column("ISITSTSH.ORIGINNODE"));
        PBasedArray row = new PBasedArray();
        row.add("Y");
        row.add(situation);
        row.add("LNXHOST1:LX");
        status.add(row);
        // The event's `sourceId` matches the row's ORIGINNODE. The event is returned wrapped in an
        // outer table under "-1025", which is the shape `dispatchEvents` receives.
        MappedEvent event = new MappedEvent();
        event.type = "STATEEVENT";
        event.id = situation;
        event.sourceId = "LNXHOST1:LX";
        event.extraTable = status;
        event.dataTable = new PBasedTable();
        PBasedTable table = new PBasedTable();
        table.putProperty("-1025", event);
        return table;
    }

    private static int rows(JTable table) throws Exception {
        // The empty task runs only after every task queued before it on the event thread, so the
        // row count includes any updates that dispatching posted.
        SwingUtilities.invokeAndWait(() -> { });
        return table.getRowCount();
    }

    @Test
    public void showsAPushedEventAndHoldsEventsWhilePaused() throws Exception {
        CNPAppContextMgr.make(null, false, new String[0]);
        ObjectTypeMgr.getPackages(); // from the portal server stand-in, as at the client's start
        CNPAppContext window = CNPAppContextMgr.bindCNPAppContext(new Applet(), 1);
        EventConsoleAdapter console = new EventConsoleAdapter();
        console.initialize(null);
        console.setWorkspace(new Workspace(window));
        PushKeyedContext context = new PushKeyedContext();
        context.setModelRequest(RequestFactory.makeRequest("REPORT", 0, "REPORT", "zkfw.ISITSTSH_EMPTY"));
        window.bindObject(context);
        // The console is registered with the context and also given the context, so events
        // reaching the context are passed on to this console.
        context.addAdapter(console);
        console.setContext(context);
        StateEventHandler handler = new StateEventHandler();
        handler.setContext(context);
        StateEventObserver observer = new StateEventObserver(handler);

        observer.dispatchEvents(event("LX_Disk_Full"));
        JTable table = console.getTableComponent();
        assertEquals(1, rows(table));
        assertEquals("LX_Disk_Full", table.getValueAt(0, 1));

        // While paused, the WN event is held back: the table keeps one row with the LX event. On
        // resume, the held event is appended as row 1.
        console.consolePause();
        observer.dispatchEvents(event("WN_Processor_Critical"));
        assertEquals(1, rows(table));
        assertEquals("LX_Disk_Full", table.getValueAt(0, 1));
        console.consoleResume();
        assertEquals(2, rows(table));
        assertEquals("WN_Processor_Critical", table.getValueAt(1, 1));
    }

    @Test
    public void showsLiveEventsAfterAnInitialStateOfElevenEvents() throws Exception {
        CNPAppContextMgr.make(null, false, new String[0]);
        ObjectTypeMgr.getPackages();
        CNPAppContext window = CNPAppContextMgr.bindCNPAppContext(new Applet(), 1);
        EventConsoleAdapter console = new EventConsoleAdapter();
        console.initialize(null);
        console.setWorkspace(new Workspace(window));
        PushKeyedContext context = new PushKeyedContext();
        window.bindObject(context);
        context.initialize(new PropertySet());
        context.addAdapter(console);
        console.setContext(context);
        context.activateAdapter(console); // starts the console's event feed
        Array initial = new Array();
        // Each of the eleven initial events wraps a full `event` table as its `dataTable`. This
        // differs from the live path, which passes `event`'s table straight to the observer.
        for (int i = 0; i < 11; i++) {
            MappedEvent accumulated = new MappedEvent();
            accumulated.dataTable = event("LX_Disk_Full");
            initial.add(accumulated);
        }
        context.dispatchAccumulatedEvents(initial);
        StateEventHandler handler = new StateEventHandler();
        handler.setContext(context);
        new StateEventObserver(handler).dispatchEvents(event("WN_Processor_Critical"));
        JTable table = console.getTableComponent();
        // Only the last row is checked, so the test does not depend on how many rows the eleven
        // initial events produced.
        assertEquals("WN_Processor_Critical", table.getValueAt(rows(table) - 1, 1));
    }
}
