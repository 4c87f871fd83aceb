/*
 * Drives the client's requests through the data bus end to end. connect() gives each test the same
 * start: it shuts down the query model manager and the data bus, makes the query model manager
 * again and sets SYSADMIN as the current user. The tests build requests with
 * RequestFactory.makeRequest, add constraints or an object, execute them and read the result.
 * Several re-execute one request object after changing a constraint or its operation. Situation
 * events arrive on another thread at a Handler, whose queue the event test polls with a timeout,
 * so each event assertion may wait up to ten seconds.
 */
package candle.fw.corba.CTDataBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import candle.fw.model.AbstractEvent;
import candle.fw.model.EventHandler;
import candle.fw.model.EventModelMgr;
import candle.fw.model.PBased;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.model.QueryModelMgr;
import candle.fw.model.RequestException;
import candle.fw.model.RequestFactory;
import candle.fw.model.SitEvent;
import candle.fw.model.SitEventObserver;
import candle.fw.model.User;
import candle.fw.model.UserManager;
import candle.fw.util.CNPGlobalAppContext;
import candle.fw.util.SecurityKey;

import com.objectspace.jgl.Array;

import java.util.Enumeration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;

/**
 * The client's jobs through the data bus against the portal server stand-in (a fresh store from
 * its data file for each test): users, logon, the workplace and workspaces, situation events.
 */
public class DataBusTest {

    @Before
    public void connect() throws Exception {
        // as the desktop client starts
        CNPGlobalAppContext.setBrowserClient(false);
        // Removes the server property and shuts both managers down before QueryModelMgr.make(), so
        // each test gets a manager made for it rather than one an earlier test left behind.
        CNPGlobalAppContext.removeProperty(DataBus.SERVER_PROPERTY);
        QueryModelMgr.shutDownQueryModelMgr();
        DataBus.shutDownDataBus();
        QueryModelMgr.make();
        // logon throws a RequestException when it is refused, so a failed logon fails setup before
        // any test body runs.
        UserManager.setCurrentUser(logon("SYSADMIN", "sysadmin"));
    }

    /** Logs on with the request Workplace.authorize makes. */
    private static User logon(String id, String password) throws Exception {
        // Both the id and the password go through SecurityKey.cloak; the password travels in a
        // credentials property set, while the id is the request's key.
        PropertySet credentials = new PropertySet();
        credentials.putProperty("-12100", SecurityKey.cloak(password));
        PBasedRequest request = RequestFactory.makeRequest("USER", 0, "USER", SecurityKey.cloak(id), credentials);
        request.execute();
        return (User) request.getResult();
    }

    /**
     * Scans UserManager.getUsers() comparing ids with equals, and returns false for an empty list.
     */
    private static boolean listed(String id) {
        for (Enumeration e = UserManager.getUsers().elements(); e.hasMoreElements(); ) {
            if (((User) e.nextElement()).getUserId().equals(id)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void usersAreListedCreatedModifiedAndDeleted() {
        assertTrue(listed("OPERATOR"));
        User user = new User();
        user.setUserId("AUDITOR");
        user.setName("Auditor");
        assertTrue(UserManager.addUser(user));
        // The same user is added a second time, and the call must return false because its id is
        // already present.
        assertFalse("an id is taken once", UserManager.addUser(user));
        assertTrue(listed("AUDITOR"));

        user.setName("Chief auditor");
        // Starts from a copy of OPERATOR's permissions and grants one more. The asserts below
        // check that the added permission reads back and that one never granted does not.
        user.setPermissions(UserManager.getUser("OPERATOR", true).getPermissions());
        user.setPermission("KFW/USER/*/MODIFY", true, false);
        assertTrue(UserManager.putUser(user));
        User read = UserManager.getUser("AUDITOR", true);
        assertEquals("Chief auditor", read.getName());
        assertTrue(read.isPermitted("KFW/USER/*/MODIFY", false));
        assertFalse(read.isPermitted("KFW/QUERY/*/MODIFY", false));

        assertTrue(UserManager.removeUser("AUDITOR"));
        assertFalse(listed("AUDITOR"));
        // A second removal of the same id reports false rather than throwing.
        assertFalse("a user deleted twice", UserManager.removeUser("AUDITOR"));
    }

    @Test
    public void logonChecksThePassword() throws Exception {
        User user = UserManager.getCurrentUser();
        assertEquals("SYSADMIN", user.getUserId());
        assertTrue(user.isPermitted("KFW/WORKSPACE/*/ADMINMODE"));
        try {
            logon("SYSADMIN", "wrong");
            fail("a wrong password is refused");
        } catch (RequestException e) {
            // A refused logon surfaces as a RequestException with code -108. String.valueOf lets
            // the property be compared whatever its type.
            assertEquals(-108, e.getErrorCode());
            assertEquals("-12000", String.valueOf(e.getProperty("-2101a")));
        }
        assertFalse(logon("OPERATOR", "operator").isPermitted("KFW/USER/*/MODIFY"));
    }

    @Test
    public void workplaceAndWorkspacesAreReadAndSaved() throws Exception {
        // as Workplace.loadWorkplace and saveWorkplace do
        PBasedRequest load = RequestFactory.makeRequest("WORKPLACE", 0, "WORKPLACE", "OPERATOR");
        load.execute();
        PBased navigator = (PBased) ((PBased) load.getResult()).getProperty("-5000");
        assertEquals("Physical", navigator.getProperty("-1020"));

        // Saves a copy of the loaded workplace with one property changed, then re-executes the
        // same load request to read the saved value back.
        PropertySet saved = new PropertySet((PBased) load.getResult());
        saved.putProperty("-3004", "10,10");
        PBasedRequest save = RequestFactory.makeRequest("WORKPLACE", 1, "WORKPLACE", "OPERATOR");
        save.setObject(saved);
        save.execute();
        load.execute();
        assertEquals("10,10", ((PBased) load.getResult()).getProperty("-3004"));

        // as Workspace.loadWorkspace does: the workspaces of a navigator item
        PBasedRequest workspace = RequestFactory.makeRequest("WORKSPACE", 0, "WORKSPACE", "");
        workspace.putConstraint("-1020", "winhost1");
        workspace.execute();
        // The workspace result is an Array. The chain takes its first element, then the first
        // entry of that element's list property, which is the context holding the view.
        PBased context = (PBased) ((PBasedList) ((PBased) ((Array) workspace.getResult()).at(0))
            .getProperty("-4060")).at(0);
        PBased view = (PBased) context.getProperty("-2000");

        // the view's query, restricted to the navigator item's managed system
        PBasedRequest query = RequestFactory.makeRequest((String) view.getProperty("-2001"), 0,
            (String) view.getProperty("-2002"), view.getProperty("-2003"));
        // The same query runs twice with the NODE constraint replaced, giving four rows for one
        // system and none for the other, so the constraint filters the rows.
        query.putConstraint("NODE", "WINHOST1:WN");
        query.execute();
        assertEquals(4, ((PBasedTable) query.getResult()).getRowCount());
        query.putConstraint("NODE", "LNXHOST1:LX");
        query.execute();
        assertEquals(0, ((PBasedTable) query.getResult()).getRowCount());
    }

    /** Receives the situation events. */
    static class Handler implements EventHandler {
        /**
         * An unbounded queue that processEvent fills on the event thread and next() drains on the
         * test thread; LinkedBlockingQueue makes that handoff thread-safe.
         */
        final BlockingQueue tables = new LinkedBlockingQueue();

        public void setContext(Object context) {
        }

        public void processEvent(AbstractEvent event) {
            // a copy: the consumer maps each event into the same table
            tables.add(new PBasedTable(((SitEvent) event).eventData, true));
        }

        public void eventQueueUpdated(int queueDepth) {
        }

        /** @return the status and situation of the next event of a situation on a managed system */
        String next(String system, String situation) throws InterruptedException {
            // Each poll waits up to ten seconds. A table with no matching row is dropped, so a
            // later call never returns an earlier event; when a poll times out the method returns
            // "none".
            for (PBasedTable table; (table = (PBasedTable) tables.poll(10, TimeUnit.SECONDS)) != null; ) {
                for (int i = 0; i < table.getRowCount(); i++) {
                    PBased row = new PBasedTable.Row(table, table.getRow(i));
                    if (system.equals(row.getProperty("ISITSTSH.ORIGINNODE"))
                        && situation.equals(row.getProperty("ISITSTSH.SITNAME"))) {
                        // Joins status and situation with a space, e.g. "Y WN_Processor_Critical",
                        // so a single assertEquals checks both.
                        return row.getProperty("ISITSTSH.DELTASTAT") + " " + row.getProperty("ISITSTSH.SITNAME");
                    }
                }
            }
            return "none";
        }
    }

    @Test
    public void situationEventsReachTheConsumerAndAreAcknowledged() throws Exception {
        EventModelMgr.make();
        Handler handler = new Handler();
        PBasedRequest events = RequestFactory.makeRequest("EVENT", 5, "ISITSTSH", "");
        // Operation 5 subscribes with a SitEventObserver that forwards each event to the handler.
        // The finally block switches this same request to operation 6 and executes it, so a failed
        // assertion does not leave the subscription running.
        events.execute(new SitEventObserver(handler, false), 0);
        try {
            assertEquals("Y WN_Processor_Critical", handler.next("WINHOST1:WN", "WN_Processor_Critical"));

            // a new situation on the Linux disks raises an event as it is saved, as the situation
            // editor saves it
            PBasedRequest sit = RequestFactory.makeRequest("SITUATION", 1, "", "LX_Var_Full");
            PropertySet definition = new PropertySet();
            definition.putProperty("-17007", new Array(new Object[] { "(", "*VALUE", "#'LX_DISK.USED'", "*GT", "60", ")" }));
            definition.putProperty("-17002", Boolean.TRUE);
            sit.putConstraint("-1032", "2000000000000000000000000000000000000000000");
            sit.setObject(definition);
            // Saving the definition is what raises the first LX_Var_Full event, which the next
            // call waits for.
            sit.execute();
            assertEquals("Y LX_Var_Full", handler.next("LNXHOST1:LX", "LX_Var_Full"));

            // acknowledged as the acknowledgement dialog does
            PBasedRequest ack = RequestFactory.makeRequest("EVENTRESULTI", 1, "", "");
            PBasedModel event = new PBasedModel();
            event.putProperty("ISITSTSH.SITNAME", "LX_Var_Full");
            event.putProperty("ISITSTSH.ORIGINNODE", "LNXHOST1:LX");
            event.putProperty("ISITSTSH.DELTASTAT", "A");
            ack.setObject(event);
            // The acknowledgement comes back through the subscription as a new event with status
            // A.
            ack.execute();
            assertEquals("A LX_Var_Full", handler.next("LNXHOST1:LX", "LX_Var_Full"));

            PBasedRequest stop = RequestFactory.makeRequest("SITUATION", 8, "", "LX_Var_Full");
            // Executing operation 8 on the situation is followed by an event with status N, which
            // the next assertion waits for.
            stop.execute();
            assertEquals("N LX_Var_Full", handler.next("LNXHOST1:LX", "LX_Var_Full"));
        } finally {
            events.setOperation(6);
            events.execute();
        }
    }
}
