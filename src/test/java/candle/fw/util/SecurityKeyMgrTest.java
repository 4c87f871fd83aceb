package candle.fw.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The logon key that the logon dialog stores and reads back: its password is kept scrambled.
 */
public class SecurityKeyMgrTest {

    @Test
    public void logonKeyIsStoredScrambledAndReadBack() {
        assertTrue(SecurityKeyMgr.addLogonSecurityKey("sysadmin", "s3cret pw"));
        SecurityKey key = SecurityKeyMgr.getLogonSecurityKey(false);
        assertEquals("sysadmin", key.getUserId(SecurityKey.Clear));
        assertEquals("SYSADMIN", key.getUserId(SecurityKey.UpperCase, SecurityKey.Clear));
        assertEquals("s3cret pw", key.getPassword(SecurityKey.Clear));
        assertFalse(key.getPassword(SecurityKey.Cloaked).indexOf("s3cret") >= 0);

        // a second logon replaces the key
        assertTrue(SecurityKeyMgr.addLogonSecurityKey("operator", "other"));
        assertEquals("other", SecurityKeyMgr.getLogonSecurityKey(false).getPassword(SecurityKey.Clear));

        // a key of another node is a new, empty key, stored for the next lookup
        SecurityKey node = SecurityKeyMgr.getSecurityKey("kfw", "node1", "app", false);
        assertNotSame(key, node);
        assertEquals("", node.getPassword(SecurityKey.Clear));
        assertSame(node, SecurityKeyMgr.getSecurityKey("kfw", "node1", "app", false));
        assertTrue(SecurityKeyMgr.deleteSecurityKey(node));
        assertFalse(SecurityKeyMgr.deleteSecurityKey(node));
    }

    @Test
    public void changingTheCipherKeepsTheValues() {
        SecurityKey key = new SecurityKey("kfw", "n2", "app");
        key.setPassword("pw");
        key.setCipherType(SecurityKey.Clear);
        assertEquals("pw", key.getPassword(SecurityKey.Clear));
        key.setCipherType(SecurityKey.Cloaked);
        assertEquals("pw", key.getPassword(SecurityKey.Clear));
    }
}
