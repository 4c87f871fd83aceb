package candle.fw.pres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import candle.fw.model.PBasedModel;
import candle.fw.model.PropertySet;
import candle.fw.model.QueryModelMgr;
import candle.fw.model.UserManager;

import com.objectspace.jgl.Array;

import java.util.Hashtable;

import org.junit.Test;

/**
 * Action definitions of the object types loaded from the server: an action named without its
 * package is found under the framework's prefixed name, as an action and not a submenu. A
 * permission check filtered by package leaves the action's permission entries as they were.
 */
public class ObjectTypeMgrTest {

    @Test
    public void anActionFoundUnderThePrefixedNameIsNoSubmenu() throws Exception {
        QueryModelMgr.make();
        ObjectTypeMgr.getPackages();
        PropertySet action = ObjectTypeMgr.getAction("WorkspaceProperties");
        assertEquals("kfw.WorkspaceProperties", action.getProperty("-1020"));
        assertEquals(Boolean.FALSE, action.getProperty("-14000"));
    }

    @Test
    public void aCheckFilteredByPackageKeepsTheEntrysUnsetRealm() {
        String[] entry = { null, "Workspace", null, "MODIFY", null };
        Array permissions = new Array();
        permissions.add(entry);
        PropertySet action = new PropertySet();
        action.putProperty("-2012", permissions);
        ObjectTypeMgr.actionIsPermitted(new Hashtable(), action, new PBasedModel("kfw.Workspace"), "KFW", null, null, null);
        // an unset realm is the type's package for the checks that follow
        assertNull(entry[UserManager.KEY_REALM_INDEX]);
    }
}
