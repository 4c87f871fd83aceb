package candle.fw.pres.dialogs;

import static org.junit.Assert.assertEquals;

import candle.fw.model.PBasedTable;
import candle.fw.pres.AdapterInputEvent;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.MenuBarAdapterTest;
import candle.fw.pres.Navigator;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.ThresholdMap;
import candle.fw.pres.Workplace;
import candle.fw.pres.Workspace;
import candle.fw.pres.adapters.KeyedTableAdapter;
import candle.fw.pres.adapters.PresentationEditAdapter;
import candle.fw.pres.adapters.SplitterAdapter;
import candle.fw.pres.adapters.TabbedAdapter;
import candle.fw.pres.adapters.WorkspaceFrame;
import candle.fw.util.ExpressionPredicate;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.concurrent.Callable;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The properties of a table view, opened from its popup menu: the dialog shows the view's
 * threshold, filter and sort pages; a threshold, a filter and a sort set there change, once
 * applied, the colour of a cell, the rows and their order in the table.
 */
public class WorkspacePropertiesDialogTest {

    @Test(timeout = 60000)
    public void aThresholdAFilterAndASortSetInTheDialogReachTheTable() throws Exception {
        final KeyedTableAdapter table = (KeyedTableAdapter) openView("winhost1", KeyedTableAdapter.class);
        final JTable shown = table.getTableComponent();
        MenuBarAdapterTest.waitFor(new Callable() {
            public Object call() {
                return shown.getRowCount() == 3 ? Boolean.TRUE : null;
            }
        });
        final WorkspacePropertiesDialog dialog = openProperties(table);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                PresentationEditAdapter editor = (PresentationEditAdapter) dialog.getPresentationAdapter(1);
                TabbedAdapter tabs = (TabbedAdapter) ((SplitterAdapter) editor.getAdapters().nextElement()).getAdapter(1);
                Enumeration pages = tabs.getAdapters();
                // the busiest processor's threshold becomes a warning
                PBasedTable thresholds = (PBasedTable) ((ThresholdPanel) pages.nextElement()).getEditGrid().getModel();
                thresholds.setCell(0, 0, ThresholdMap.getThreshold("Warning"));
                JTabbedPane pane = (JTabbedPane) tabs.getComponent();
                pane.setSelectedIndex(1);
                // the filter keeps the processors busier than 80
                PBasedTable filters = (PBasedTable) ((FilterPanel) pages.nextElement()).getEditGrid().getModel();
                int busy = ((Number) filters.locateColumn("WN_PROCESSOR.BUSY").second).intValue();
                ((ExpressionPredicate) filters.getCell(1, busy)).setValue("80");
                pane.setSelectedIndex(2);
                // sorted on the busy column, ascending
                Container sort = (Container) ((SortEditAdapter) pages.nextElement()).getComponent();
                ((JCheckBox) CreateUserDialogTest.named(sort, "SortPanel.activateCB")).doClick();
                ((JList) ManagedSystemListDialogTest.find(sort, JList.class)).setSelectedValue("BUSY", false);
                dialog.editOK(null);
            }
        });
        MenuBarAdapterTest.waitFor(new Callable() {
            public Object call() {
                return shown.getRowCount() == 2 ? Boolean.TRUE : null;
            }
        });
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                assertEquals("93", String.valueOf(shown.getValueAt(0, 2)));
                assertEquals("97", String.valueOf(shown.getValueAt(1, 2)));
                assertEquals(Color.yellow, shown.prepareRenderer(shown.getCellRenderer(1, 2), 1, 2).getBackground());
                assertEquals(Color.white, shown.prepareRenderer(shown.getCellRenderer(0, 2), 0, 2).getBackground());
            }
        });
    }

    /**
     * Logs on as SYSADMIN (the client starts once a JVM), opens the workspace of a navigator item
     * and returns its view of a type.
     */
    public static PresentationAdapter openView(final String item, final Class type) throws Exception {
        if (WorkspaceFrame.getFirstWorkspaceFrame() == null)
            MenuBarAdapterTest.start();
        final Navigator navigator = Workplace.getWorkplace().getNavigator();
        final Workspace workspace = navigator.getCurrentWorkspace();
        if (workspace.isWorkspaceChanged())
            ManagedSystemListDialogTest.answer(null, "No"); // leaving it drops the changes
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                navigator.selectWorkspace("", null, item, null, null);
            }
        });
        return (PresentationAdapter) MenuBarAdapterTest.waitFor(new Callable() {
            public Object call() {
                // the view is found before the workspace is laid out: it is handed on once it shows
                Enumeration e = workspace.findAdapters(type.getName());
                PresentationAdapter view = e.hasMoreElements() ? (PresentationAdapter) e.nextElement() : null;
                return view != null && ((Component) view.getComponent()).isShowing() ? view : null;
            }
        });
    }

    /**
     * Chooses Properties on the view's popup menu and returns the dialog once it shows the view's
     * pages.
     */
    public static WorkspacePropertiesDialog openProperties(final PresentationAdapter view) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                Component c = (Component) view.getComponent();
                view.popupRequested(new AdapterInputEvent(view,
                    new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, 10, 10, 1, true, MouseEvent.BUTTON3)));
            }
        });
        final JMenuItem properties = (JMenuItem) MenuBarAdapterTest.waitFor(new Callable() {
            public Object call() {
                return CreateSitDialogTest.menuItem("Properties...");
            }
        });
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                properties.doClick();
            }
        });
        final WorkspacePropertiesDialog dialog = (WorkspacePropertiesDialog) MenuBarAdapterTest.waitFor(new Callable() {
            public Object call() {
                return showing(WorkspacePropertiesDialog.class);
            }
        });
        MenuBarAdapterTest.waitFor(new Callable() {
            public Object call() {
                return dialog.getPresentationAdapter(1) instanceof PresentationEditAdapter ? Boolean.TRUE : null;
            }
        });
        return dialog;
    }

    /** @return the dialog of a class that shows, or null */
    public static DialogAdapter showing(Class type) {
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++) {
            DialogAdapter d = windows[i].isShowing() ? DialogAdapter.findDialogAdapter(windows[i]) : null;
            if (type.isInstance(d))
                return d;
        }
        return null;
    }

}
