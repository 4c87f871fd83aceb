/*
 * Covers the static CNPAppContextMgr calls that bind applets to numbered app contexts and look
 * them up by window name, applet or number. Each test gets a fresh manager, which is cleaned up
 * afterwards. The stub Bound stands in for a window object, so the tests can see which context it
 * holds as the context is detached, rebound to a new applet, updated and destroyed.
 */
package candle.fw.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.applet.Applet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The desktop client's app contexts, made and bound by CNPAppContextMgr as CNPClientMgr does.
 * Applets need a display (run under Xvfb).
 */
public class CNPAppContextMgrTest {

    private CNPAppContextMgr mgr;

    /** A window object, such as a frame or workplace, that records its binding. */
    private static class Bound implements AppContextBindable {
        /**
         * Set on bind and cleared on detach, so getAppContext reports the current binding; updates
         * counts the calls to updateAppContext.
         */
        CNPAppContext context;
        int updates;

        public boolean bindAppContext(CNPAppContext c) {
            context = c;
            return true;
        }

        public boolean detachAppContext(CNPAppContext c) {
            context = null;
            return true;
        }

        public boolean updateAppContext(CNPAppContext c) {
            updates++;
            return true;
        }

        public CNPAppContext getAppContext() {
            return context;
        }
    }

    @Before
    public void makeManager() {
        // A new manager before each test, with cleanup after it, keeps one test's contexts out of
        // the counts that the next test asserts.
        mgr = CNPAppContextMgr.make(null, false, new String[0]);
    }

    @After
    public void cleanup() {
        mgr.cleanup();
    }

    @Test
    public void eachAppletGetsANamedContextThatIsFoundAgain() throws Exception {
        Applet first = new Applet();
        Applet second = new Applet();
        CNPAppContext c1 = CNPAppContextMgr.bindCNPAppContext(first, 1);
        CNPAppContext c2 = CNPAppContextMgr.bindCNPAppContext(second, 2);

        assertEquals("CNPWindow*1", c1.getWindowName());
        assertEquals("CNPWindow*2", c2.getWindowName());
        assertTrue(CNPAppContextMgr.isCNPWindowName(c2.getWindowName()));
        // The string has the window-name form, but no context is bound under number 3, so the
        // check looks at bound contexts, not only at the form.
        assertFalse(CNPAppContextMgr.isCNPWindowName("CNPWindow*3"));
        assertSame(c2, CNPAppContextMgr.findAppContext("CNPWindow*2"));
        assertSame(c1, CNPAppContextMgr.findAppContext(first));
        assertSame(c2, CNPAppContextMgr.findAppContext(2));
        assertEquals(2, CNPAppContextMgr.getAppContextCount());
        // With two contexts bound, the safe context is the first one, c1.
        assertSame(c1, CNPAppContextMgr.getSafeAppContext());
        // a desktop window carries no URL, so its workspace is the home workspace
        assertEquals("", c1.updateURLContext());
        assertNull(c1.getSearchableURL());
        assertTrue(c1.isConfirmTerminate());
    }

    @Test
    public void boundObjectsFollowTheContextThroughDetachRebindAndDestroy() throws Exception {
        Applet applet = new Applet();
        CNPAppContext context = CNPAppContextMgr.bindCNPAppContext(applet, 1);
        Bound frame = new Bound();
        // bindSafeAppContext binds the object to the safe context, here the applet's, and returns
        // it; the context then lists the object among its bound objects.
        assertSame(context, CNPAppContextMgr.bindSafeAppContext(frame));
        assertSame(context, frame.getAppContext());
        assertSame(frame, context.getBoundObjects().nextElement());

        // Detaching the applet leaves the context alive, as the best available one, and still
        // bound to the frame, but it is no longer safe.
        CNPAppContextMgr.detachCNPAppContext(applet);
        assertNull(context.getApplet());
        assertNull(CNPAppContextMgr.getSafeAppContext());
        assertSame(context, CNPAppContextMgr.getBestAvailableAppContext());
        assertSame(context, frame.getAppContext());

        Applet next = new Applet();
        // Rebinding to a new applet marks a rebind in progress; updateObjects then calls
        // updateAppContext once on the frame, and the context is safe again.
        context.bindCNPApplet(next, 2, null);
        assertTrue(context.isRebindInProgress());
        context.updateObjects();
        assertEquals(1, frame.updates);
        assertSame(context, CNPAppContextMgr.getSafeAppContext());

        // Destroying the context detaches its bound objects and removes it, so the count drops to
        // zero.
        assertTrue(CNPAppContextMgr.destroyCNPAppContext(context));
        assertNull(frame.getAppContext());
        assertEquals(0, CNPAppContextMgr.getAppContextCount());
    }
}
