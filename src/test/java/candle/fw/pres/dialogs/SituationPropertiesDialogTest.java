package candle.fw.pres.dialogs;

import static candle.fw.pres.dialogs.CreateSitDialogTest.call;
import static candle.fw.pres.dialogs.CreateSitDialogTest.find;
import static candle.fw.pres.dialogs.CreateSitDialogTest.grid;
import static candle.fw.pres.dialogs.CreateSitDialogTest.openEditor;
import static candle.fw.pres.dialogs.CreateSitDialogTest.select;
import static candle.fw.pres.dialogs.CreateSitDialogTest.stored;
import static candle.fw.pres.dialogs.CreateSitDialogTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import candle.fw.model.PBased;
import candle.fw.pres.MenuBarAdapterTest;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;

import javax.swing.JComboBox;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Editing a situation: the situation editor opened from the menu of a managed system in the
 * navigator lists the situations associated with it and shows the formula of the one selected in
 * its grid; a word where its attribute holds a number is refused, as the thresholds grid
 * refuses it; the state and the expert advice changed for it reach the server stand-in when they
 * are applied; a delete whose confirmation is closed keeps it.
 */
public class SituationPropertiesDialogTest {

    @Test(timeout = 60000)
    public void appliesTheChangesOfASituation() throws Exception {
        final SituationPropertiesDialog dialog = openEditor();
        select(dialog, "WN_Processor_Critical");
        final Container window = (Container) dialog.getComponent();
        assertEquals("BUSY > 90", call(() -> grid(dialog).getValueAt(0, 0).toString()));
        CreateSitDialogTest.edit(grid(dialog), 0, "BUSY", ">= lots");
        SwingUtilities.invokeAndWait(() -> dialog.editApply(null));
        assertEquals("Array[(, *VALUE, #'WN_PROCESSOR.BUSY', *GT, 90, )]",
            stored("WN_Processor_Critical").getProperty("-17007").toString());
        CreateSitDialogTest.edit(grid(dialog), 0, "BUSY", "> 90");
        SwingUtilities.invokeAndWait(() -> ((JComboBox) find(window, JComboBox.class)).setSelectedIndex(1));
        tab(dialog, 2);
        SwingUtilities.invokeAndWait(() -> {
            ((JTextArea) find(window, JTextArea.class)).setText("Look at the busiest processes");
            dialog.editApply(null);
        });
        PBased stored = stored("WN_Processor_Critical");
        assertEquals(Integer.valueOf(30), stored.getProperty("-17003"));
        assertEquals("Look at the busiest processes", stored.getProperty("-17004"));

        // closing the confirmation of a delete keeps the situation
        final Boolean[] deleted = new Boolean[1];
        SwingUtilities.invokeLater(() -> deleted[0] = dialog.actOnSituation("DELETE", "WN_Processor_Critical"));
        final Window confirm = CreateSitDialogTest.window("Delete Situation");
        SwingUtilities.invokeAndWait(() -> confirm.dispatchEvent(new WindowEvent(confirm, WindowEvent.WINDOW_CLOSING)));
        assertEquals(Boolean.FALSE, MenuBarAdapterTest.waitFor(() -> deleted[0]));
        assertNotNull(stored("WN_Processor_Critical"));
    }
}
