package candle.fw.pres.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import candle.fw.model.PBased;
import candle.fw.pres.MenuBarAdapterTest;
import candle.fw.pres.dialogs.AckDialogTest;
import candle.fw.pres.dialogs.WorkspacePropertiesDialogTest;
import candle.fw.util.ExpressionDefinition;
import candle.fw.util.ExpressionList;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * A quick filter chosen on a cell of the processors table, beside the table's own filter: the
 * table's menu then offers its "AND" form and its removal, and removing it leaves the table's own
 * filter as it was.
 */
public class KeyedTableAdapterTest {

    @Test(timeout = 60000)
    public void aQuickFilterOnACellIsOfferedForRemovalAndRemoved() throws Exception {
        final KeyedTableAdapter view = (KeyedTableAdapter) WorkspacePropertiesDialogTest.openView("winhost1", KeyedTableAdapter.class);
        final JTable table = view.getTableComponent();
        MenuBarAdapterTest.waitFor(() -> table.getRowCount() == 3 ? Boolean.TRUE : null);
        click(menuOn(table, 0, 1), "PROCESSOR EQ _Total");

        Container menu = menuOn(table, 0, 1);
        assertNotNull(AckDialogTest.find(menu, "AND PROCESSOR EQ _Total"));
        click(menu, "PROCESSOR == _Total");

        assertNull(AckDialogTest.find(menuOn(table, 0, 1), "PROCESSOR == _Total"));
        SwingUtilities.invokeAndWait(() -> MenuSelectionManager.defaultManager().clearSelectedPath());
        ExpressionDefinition filter = (ExpressionDefinition) ((PBased) view.getState().getProperty("-4050")).getProperty("-4051");
        Enumeration lists = filter.elements();
        assertEquals(1, ((ExpressionList) lists.nextElement()).size());
        assertEquals(false, lists.hasMoreElements());
    }

    /** Right-clicks a cell of the table; returns its menu. */
    static Container menuOn(final JTable table, final int row, final int column) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            MenuSelectionManager.defaultManager().clearSelectedPath();
            Rectangle at = table.getCellRect(row, column, true);
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK,
                at.x + 2, at.y + 2, 1, true, MouseEvent.BUTTON3));
        });
        return (Container) MenuBarAdapterTest.waitFor(() -> {
            MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
            return path.length == 0 ? null : path[0].getComponent();
        });
    }

    /** Chooses the item of a menu (its submenus included) with a text. */
    static void click(Container menu, String text) throws Exception {
        final AbstractButton item = (AbstractButton) AckDialogTest.find(menu, text);
        assertNotNull(text, item);
        SwingUtilities.invokeAndWait(() -> item.doClick());
    }
}
