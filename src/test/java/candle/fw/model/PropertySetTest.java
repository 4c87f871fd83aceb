/*
 * Covers property sets and models: reading with and without a default, deep cloning, and equality
 * by content. It also covers a panel data pool's initial and current values with the events its
 * listener gets, and the nesting count behind SystemStateMgr's foreground busy flag.
 */
package candle.fw.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/**
 * Property sets and models: values put, read, deep-copied and compared, edited through the
 * panel data pool, and changes told to listeners.
 */
public class PropertySetTest {

    @Test
    public void deepCloneCopiesNestedSetsAndComparesByContent() throws Exception {
        PropertySet permissions = new PropertySet();
        permissions.putProperty("VIEW", Boolean.TRUE);
        PropertySet user = new PropertySet();
        user.putProperty("-12000", "sysadmin");
        user.putProperty("-2012", permissions);
        assertEquals("sysadmin", user.getProperty("-12000"));
        // A missing key returns the given default instead of null.
        assertEquals("none", user.getProperty("-1023", "none"));

        PropertySet copy = (PropertySet) user.cloneDeep();
        assertEquals(user, copy);
        // cloneDeep copies the nested set too, so the copy holds a different object that still
        // compares equal.
        assertNotSame(permissions, copy.getProperty("-2012"));

        ((PropertySet) copy.getProperty("-2012")).putProperty("VIEW", Boolean.FALSE);
        // Changing the nested copy leaves the original untouched and makes the two sets unequal,
        // so equals looks at nested content.
        assertEquals(Boolean.TRUE, permissions.getProperty("VIEW"));
        assertFalse(user.equals(copy));
    }

    @Test
    public void panelDataPoolTracksChangesAndTellsListeners() {
        PBasedPanelDataPool pool = new PBasedPanelDataPool();
        final Vector told = new Vector();
        pool.addPBasedListener(new PBasedModel.Listener() {
            public void propertyAdded(PBasedEvent e) {
                told.addElement("added " + e.getProperty("-15030"));
            }
            public void propertyRemoved(PBasedEvent e) {
                told.addElement("removed " + e.getProperty("-15030"));
            }
            public void propertyChanged(PBasedEvent e) {
                told.addElement("changed " + e.getProperty("-15030"));
            }
        });
        pool.setInitialValue("-1022", "old");
        // After copying initial values to current ones nothing differs, so the pool is not dirty.
        pool.setCurrentValuesFromInitial();
        assertFalse(pool.isDirty());

        pool.setCurrentValue("-1022", "new");
        assertTrue(pool.isModified("-1022"));
        // Taking the current values as the new initial ones clears the dirty state again.
        pool.setInitialValuesFromCurrent();
        assertFalse(pool.isDirty());
        // The first value set for the key was an addition and the later one a change; each event
        // names the key under -15030.
        assertEquals("added -1022", told.firstElement());
        assertEquals("changed -1022", told.lastElement());
    }

    @Test
    public void nestedBusyStateIsToldOnlyWhenItStartsAndEnds() throws Exception {
        final Vector told = new Vector();
        // Resets the shared busy state, which other tests may have left set, before counting
        // starts.
        SystemStateMgr.resetBusyState();
        SystemStateMgr.addStateListener(new PBasedModel.Listener() {
            public void propertyAdded(PBasedEvent e) {
                told.addElement(e.getProperty("-15040"));
            }
            public void propertyRemoved(PBasedEvent e) {
            }
            public void propertyChanged(PBasedEvent e) {
                told.addElement(e.getProperty("-15040"));
            }
        }, "-900");
        SystemStateMgr.setForegroundBusy(true);
        SystemStateMgr.setForegroundBusy(true);
        SystemStateMgr.setForegroundBusy(false);
        assertTrue(SystemStateMgr.isForegroundBusy());
        SystemStateMgr.setForegroundBusy(false);
        assertFalse(SystemStateMgr.isForegroundBusy());
        // Two starts and two ends count as one busy period: the listener hears only the first
        // start (1) and the last end (0), and after one end of the two the state is still busy.
        assertEquals("[1, 0]", told.toString());
    }
}
