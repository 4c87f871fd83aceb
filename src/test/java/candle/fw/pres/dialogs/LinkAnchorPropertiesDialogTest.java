/*
 * Checks that a flag set in the Link Anchor dialog is kept by the table it was opened from. The
 * test opens the winhost1 table view and raises its popup menu with a synthetic right-button
 * press. It chooses "Link Anchor...", selects the first list entry, clicks the dialog's one
 * checkbox and presses OK. It then reads the table's anchor for "TBLROW".
 */
package candle.fw.pres.dialogs;

import static org.junit.Assert.assertEquals;

import candle.fw.model.PBased;
import candle.fw.pres.AdapterInputEvent;
import candle.fw.pres.MenuBarAdapterTest;
import candle.fw.pres.adapters.KeyedTableAdapter;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The link anchor of a table's rows, set in the dialog of the table's popup menu: its flags are
 * kept in the view.
 */
public class LinkAnchorPropertiesDialogTest {

    @Test(timeout = 60000)
    public void theAnchorSetInTheDialogIsKeptInTheTable() throws Exception {
        final KeyedTableAdapter table = (KeyedTableAdapter) WorkspacePropertiesDialogTest.openView("winhost1", KeyedTableAdapter.class);
        SwingUtilities.invokeAndWait(() -> {
            Component c = (Component) table.getComponent();
            // The press is built as a popup trigger with button 3 at (10,10), so the table shows
            // its popup menu rather than treating it as an ordinary click.
            table.popupRequested(new AdapterInputEvent(table,
                new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, 10, 10, 1, true, MouseEvent.BUTTON3)));
        });
        final JMenuItem anchor = (JMenuItem) MenuBarAdapterTest.waitFor(() -> CreateSitDialogTest.menuItem("Link Anchor..."));
        // invokeLater rather than invokeAndWait, so the test thread does not wait on the click and
        // can go on to wait for the dialog window.
        SwingUtilities.invokeLater(() -> anchor.doClick());
        final java.awt.Window dialog = CreateSitDialogTest.window("Link Anchor...");
        SwingUtilities.invokeAndWait(() -> {
            ((JList) ManagedSystemListDialogTest.find(dialog, JList.class)).setSelectedIndex(0);
            ((JCheckBox) ManagedSystemListDialogTest.find(dialog, JCheckBox.class)).doClick();
            // doClick runs OK's action before returning, so the dialog's changes are handed to the
            // table before the anchor is read below.
            CreateSitDialogTest.button(dialog, "OK").doClick();
        });
        PBased kept = (PBased) CreateSitDialogTest.call(() -> table.getLinkAnchor("TBLROW"));
        // The single checkbox click is expected to leave this flag FALSE.
        assertEquals(Boolean.FALSE, kept.getProperty("-3010"));
    }
}
