package candle.fw.pres;

import static org.junit.Assert.assertEquals;

import candle.fw.pres.adapters.WorkspaceFrame;
import candle.fw.pres.dialogs.CreateSitDialogTest;

import java.awt.Container;
import java.awt.Dialog;

import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Leaving a workspace, from the client's start: a changed one asks whether to save it (Yes keeps
 * the changes for the next visit, No drops them), and the workspace saved as an item's default is
 * the one shown when the item is selected again.
 */
public class WorkspaceTest {

    private static WorkspaceFrame frame;

    @BeforeClass
    public static void start() throws Exception {
        frame = MenuBarAdapterTest.start();
    }

    @Test(timeout = 60000)
    public void leavingAChangedWorkspaceAsksWhetherToSaveIt() throws Exception {
        select("enterprise");
        leaveNotepadTyped("Yes keeps this", "Yes");
        select("enterprise");
        assertEquals("Yes keeps this", notepad().getText());
        leaveNotepadTyped("No drops this", "No");
        select("enterprise");
        assertEquals("Yes keeps this", notepad().getText());
    }

    @Test(timeout = 60000)
    public void theWorkspaceSavedAsDefaultIsShownWhenTheItemIsSelected() throws Exception {
        select("winhost1");
        final Dialog dialog = MenuBarAdapterTest.open(MenuBarAdapterTest.item(frame, "Save Workspace As..."));
        SwingUtilities.invokeAndWait(() -> {
            ((JTextField) CreateSitDialogTest.find(dialog, JTextField.class)).setText("Busy Mornings");
            CreateSitDialogTest.button(dialog, "Assign as the default workspace").doClick();
            CreateSitDialogTest.button(dialog, "OK").doClick();
        });
        select("lnxhost1");
        select("winhost1");
        assertEquals("Busy Mornings", Workplace.getWorkplace().getNavigator().getCurrentWorkspace().getProperty("-1022"));
    }

    /** Types into the notepad of the workspace shown, leaves it and answers the question. */
    private static void leaveNotepadTyped(final String text, String answer) throws Exception {
        SwingUtilities.invokeAndWait(() -> notepad().setText(text));
        SwingUtilities.invokeLater(() -> Workplace.getWorkplace().getNavigator()
            .selectWorkspace("", null, "winhost1", null, null));
        final Container question = (Container) CreateSitDialogTest.window("Enterprise Status");
        SwingUtilities.invokeAndWait(() -> CreateSitDialogTest.button(question, answer).doClick());
    }

    /** Shows the default workspace of a navigator item. */
    private static void select(String item) throws Exception {
        SwingUtilities.invokeAndWait(() -> Workplace.getWorkplace().getNavigator()
            .selectWorkspace("", null, item, null, null));
    }

    private static JTextArea notepad() {
        return (JTextArea) CreateSitDialogTest.find(((JFrame) frame.getComponent()).getContentPane(), JTextArea.class);
    }
}
