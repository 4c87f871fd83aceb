/*
 * Tests creating a user through CreateUserDialog. Before each test, logOn resets the client's
 * global context, rebuilds the query model manager and data bus, and logs on SYSADMIN. The test
 * seeds a panel data pool, types into the dialog's fields (found by name with the recursive named
 * lookup), and presses OK. It then builds a User from the pool's current values, adds it through
 * UserManager, and finds it in the user list. The other dialog tests in this package reuse named
 * and logOn.
 */
package candle.fw.pres.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import candle.fw.corba.CTDataBus.DataBus;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PropertySet;
import candle.fw.model.QueryModelMgr;
import candle.fw.model.RequestFactory;
import candle.fw.model.User;
import candle.fw.model.UserManager;
import candle.fw.util.CNPGlobalAppContext;
import candle.fw.util.SecurityKey;

import java.awt.Component;
import java.awt.Container;
import java.util.Enumeration;

import javax.swing.text.JTextComponent;

import org.junit.Before;
import org.junit.Test;

/**
 * Creating a user: the create user panel (KFWc0115) is built from its definition, the user types
 * into its named fields, and OK hands the values to the pool that the user administration
 * dialog turns into a new user on the server stand-in.
 */
public class CreateUserDialogTest {

    @Before
    public void connect() throws Exception {
        // Runs before each test, so every test in the class starts from its own logon rather than
        // one left by an earlier test.
        logOn("SYSADMIN", "sysadmin");
    }

    /** Starts a fresh server stand-in and logs on, as the desktop client does. */
    static void logOn(String id, String password) throws Exception {
        // The server property is cleared and both the query model manager and the data bus are
        // shut down before QueryModelMgr.make, so the logon request below goes through newly made
        // ones.
        CNPGlobalAppContext.setBrowserClient(false);
        CNPGlobalAppContext.removeProperty(DataBus.SERVER_PROPERTY);
        QueryModelMgr.shutDownQueryModelMgr();
        DataBus.shutDownDataBus();
        QueryModelMgr.make();
        PropertySet credentials = new PropertySet();
        // Both the password and the id are passed through SecurityKey.cloak before the USER
        // request is made.
        credentials.putProperty("-12100", SecurityKey.cloak(password));
        PBasedRequest request = RequestFactory.makeRequest("USER", 0, "USER", SecurityKey.cloak(id), credentials);
        request.execute();
        UserManager.setCurrentUser((User) request.getResult());
    }

    /** Returns the component of the given name under a container, or null. */
    static Component named(Container container, String name) {
        // Depth first in component order: a child's own name is checked before its subtree, and
        // the first match wins. If nothing matches, null comes back.
        for (Component c : container.getComponents()) {
            if (name.equals(c.getName())) {
                return c;
            }
            if (c instanceof Container) {
                Component found = named((Container) c, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void okCreatesTheUserTyped() {
        // The keys are seeded before the dialog is built; after OK the test reads the typed values
        // back from these same keys.
        PBasedPanelDataPool pool = new PBasedPanelDataPool();
        pool.setInitialValue("USER_ID", "");
        pool.setInitialValue("USER_NAME", "");
        pool.setInitialValue("USER_DESCRIPTION", "");
        CreateUserDialog dialog = new CreateUserDialog(null, null, "Create New User", pool);
        Container window = (Container) dialog.getComponent();
        ((JTextComponent) named(window, "CREATE_USER_ID")).setText("AUDITOR");
        ((JTextComponent) named(window, "CREATE_USER_NAME")).setText("Auditor");
        ((JTextComponent) named(window, "CREATE_USER_DESCRIPTION")).setText("Reads the books");
        // OK is invoked directly with a null event instead of clicking a button.
        dialog.editOK(null);

        assertTrue(dialog.okPressed());
        User user = new User();
        // The id is trimmed before it is stored, so the lookup below compares against "AUDITOR"
        // exactly.
        user.setUserId(((String) pool.getCurrentValue("USER_ID")).trim());
        user.setName((String) pool.getCurrentValue("USER_NAME"));
        user.setDescription((String) pool.getCurrentValue("USER_DESCRIPTION"));
        assertTrue(UserManager.addUser(user));
        User stored = null;
        // The loop keeps the last user whose id matches; if none matches, stored stays null and
        // the next assertion fails.
        for (Enumeration e = UserManager.getUsers().elements(); e.hasMoreElements(); ) {
            User u = (User) e.nextElement();
            if (u.getUserId().equals("AUDITOR")) {
                stored = u;
            }
        }
        assertNotNull(stored);
        assertEquals("Auditor", stored.getName());
    }
}
