package candle.fw.pres.adapters;

import static candle.fw.pres.dialogs.CreateSitDialogTest.button;
import static candle.fw.pres.dialogs.CreateSitDialogTest.call;
import static candle.fw.pres.dialogs.CreateSitDialogTest.find;
import static candle.fw.pres.dialogs.CreateSitDialogTest.grid;
import static candle.fw.pres.dialogs.CreateSitDialogTest.menuItem;
import static candle.fw.pres.dialogs.CreateSitDialogTest.rightClick;
import static candle.fw.pres.dialogs.CreateSitDialogTest.stored;
import static candle.fw.pres.MenuBarAdapterTest.waitFor;
import static candle.fw.pres.dialogs.CreateSitDialogTest.window;
import static org.junit.Assert.assertEquals;

import candle.fw.model.PBased;
import candle.fw.pres.dialogs.BetweenTextComponent;
import candle.fw.pres.dialogs.CreateSitDialogTest;
import candle.fw.pres.dialogs.SituationPropertiesDialog;

import java.awt.Container;
import java.awt.Window;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Test;

/**
 * The predicates of a situation in the grid of the situation editor: an attribute added from the
 * grid's menu gets a column, a range of values (the BETWEEN function) typed in another row, into
 * the field of the function's editor, becomes an alternative condition that the saved situation
 * evaluates, and the display item chosen in the advanced options goes with the formula to the
 * server stand-in when the situation is applied.
 */
public class PredicateTableAdapterTest {

    @Test(timeout = 60000)
    public void addsAnAlternativeConditionOnANewAttribute() throws Exception {
        final SituationPropertiesDialog dialog = CreateSitDialogTest.openEditor();
        CreateSitDialogTest.select(dialog, "WN_Processor_Critical");
        final JTable grid = grid(dialog);
        CreateSitDialogTest.edit(grid, 0, "BUSY", "> 100");
        SwingUtilities.invokeAndWait(() -> dialog.editApply(null));
        waitFor(() -> CreateSitDialogTest.mark() == null ? "" : null);
        rightClick(grid, grid.getCellRect(1, 0, true));
        SwingUtilities.invokeLater(() -> menuItem("Add Attributes...").doClick());
        final Window select = window("Select an attribute");
        SwingUtilities.invokeAndWait(() -> {
            JList list = (JList) find(select, JList.class);
            ListModel attributes = list.getModel();
            for (int i = 0; i < attributes.getSize(); i++) {
                if ("IDLE".equals(((PBased) attributes.getElementAt(i)).getProperty("-16009")))
                    list.setSelectedIndex(i);
            }
        });
        SwingUtilities.invokeAndWait(() -> button(select, "OK").doClick());
        waitFor(() -> call(() -> grid.getColumnCount() == 2 ? grid : null));
        CreateSitDialogTest.edit(grid, 1, "IDLE", "BETWEEN", "== 0, 5");
        SwingUtilities.invokeAndWait(() -> grid.editCellAt(1, 1));
        assertEquals("0, 5", call(() ->
            ((JTextComponent) find((Container) grid.getEditorComponent(), BetweenTextComponent.class)).getText()));

        final Container editor = (Container) dialog.getComponent();
        SwingUtilities.invokeLater(() -> button(editor, "Advanced Options").doClick());
        final Window advanced = window("Advanced Options");
        SwingUtilities.invokeAndWait(() -> {
            ((JTabbedPane) find(advanced, JTabbedPane.class)).setSelectedIndex(1);
            ((JComboBox) find(advanced, JComboBox.class)).setSelectedItem("PROCESSOR");
        });
        SwingUtilities.invokeAndWait(() -> button(advanced, "OK").doClick());
        SwingUtilities.invokeAndWait(() -> dialog.editApply(null));

        // processor 0 is idle 3 percent: the saved situation holds again
        waitFor(() -> CreateSitDialogTest.mark());
        PBased stored = stored("WN_Processor_Critical");
        assertEquals("Array[(, *VALUE, #'WN_PROCESSOR.BUSY', *GT, 100, ), *OR, (, *BETWEEN, #WN_PROCESSOR.IDLE, *EQ, 0, 5, )]",
            stored.getProperty("-17007").toString());
        assertEquals("PROCESSOR", stored.getProperty("-17027"));
    }
}
