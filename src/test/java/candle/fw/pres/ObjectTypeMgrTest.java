package candle.fw.pres;

import static org.junit.Assert.assertEquals;

import candle.fw.model.PropertySet;
import candle.fw.model.QueryModelMgr;

import org.junit.Test;

/**
 * Action definitions of the object types loaded from the server: an action named without its
 * package is found under the framework's prefixed name, as an action and not a submenu.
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
}
