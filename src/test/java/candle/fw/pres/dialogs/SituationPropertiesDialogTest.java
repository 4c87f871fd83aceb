package candle.fw.pres.dialogs;

import static org.junit.Assert.assertEquals;

import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTree;
import candle.fw.model.RequestFactory;
import candle.fw.pres.CMWApplet;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.Navigator;
import candle.fw.pres.Workplace;
import candle.fw.pres.adapters.WorkspaceFrame;

import java.awt.Container;
import java.awt.Window;
import java.util.Enumeration;
import java.util.concurrent.Callable;

import javax.swing.JComboBox;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Editing a situation: the situation editor opened for a managed system of the navigator lists
 * the situations assigned to it; the state and the expert advice changed for one of them reach
 * the server stand-in when they are applied.
 */
public class SituationPropertiesDialogTest {

    private SituationPropertiesDialog dialog;

    @Test(timeout = 120000)
    public void appliesTheChangesOfASituation() throws Exception {
        System.setProperty("USER", "SYSADMIN");
        System.setProperty("-12100", "sysadmin");
        CMWApplet.main(new String[0]);
        final DialogAdapter logon = DialogAdapter.findDialogAdapter(dialogNamed("Logon"));
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                logon.editOK(null);
            }
        });
        waitFor(new Callable() {
            public Object call() {
                return WorkspaceFrame.getFirstWorkspaceFrame();
            }
        });
        final Navigator navigator = Workplace.getWorkplace().getNavigator();
        final PBased system = node((PBasedTree) navigator.getCurrentContext().getModel(), "winhost1");
        // as the situations action of the item does (SituationsActionHandler, "MANY")
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                dialog = SituationPropertiesDialog.make(null, (PBasedModel) system, navigator.getCurrentWorkspace());
                dialog.init();
                dialog.run();
            }
        });
        dialogNamed("Situation Editor - WINHOST1");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // as the filter of the situations shown does
                dialog.setNavigatorModel(dialog.populateSituationTreeModel());
                JTree tree = (JTree) ManagedSystemListDialogTest.find((Container) dialog.getComponent(), JTree.class);
                for (int i = 0; i < tree.getRowCount(); i++)
                    tree.expandRow(i);
                for (int i = 0; i < tree.getRowCount(); i++) {
                    if ("WN_Processor_Critical".equals(((PBased) tree.getPathForRow(i).getLastPathComponent()).getProperty("-1022")))
                        tree.setSelectionRow(i);
                }
            }
        });
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                Container window = (Container) dialog.getComponent();
                ((JComboBox) ManagedSystemListDialogTest.find(window, JComboBox.class)).setSelectedIndex(1);
                ((JTextArea) ManagedSystemListDialogTest.find(window, JTextArea.class)).setText("Look at the busiest processes");
                dialog.editApply(null);
            }
        });
        PBasedRequest request = RequestFactory.makeRequest("SITUATION", 0, "", "WN_Processor_Critical");
        request.execute();
        PBased stored = (PBased) request.getResult();
        assertEquals(Integer.valueOf(30), stored.getProperty("-17003"));
        assertEquals("Look at the busiest processes", stored.getProperty("-17004"));
    }

    private static PBased node(PBasedTree tree, String id) {
        for (Enumeration e = tree.nodes(); e.hasMoreElements(); ) {
            PBased node = (PBased) e.nextElement();
            if (id.equals(node.getProperty("-1020")))
                return node;
        }
        return null;
    }

    /** Waits for the dialog of a title to show. */
    private static Window dialogNamed(final String title) throws Exception {
        return (Window) waitFor(new Callable() {
            public Object call() {
                Window[] windows = Window.getWindows();
                for (int i = 0; i < windows.length; i++) {
                    if (windows[i].isShowing() && windows[i] instanceof java.awt.Dialog
                        && title.equals(((java.awt.Dialog) windows[i]).getTitle()))
                        return windows[i];
                }
                return null;
            }
        });
    }

    private static Object waitFor(Callable condition) throws Exception {
        Object result;
        while ((result = condition.call()) == null)
            Thread.sleep(100);
        return result;
    }
}
