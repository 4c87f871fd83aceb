/*
 * Drives a terminal view's scripts dialog through its buttons. In the first test, a helper thread
 * answers the modal name prompt while key events go straight to the terminal component's key
 * listeners; the recorded script is then replayed from the list, and screen text is read back
 * through the terminal adapter. The second test puts a script into the view, then edits, saves and
 * exits it in the editor, and checks that no save question appears. The dialog field holds what
 * open found, and click depends on it, so open must come first.
 */
package candle.fw.pres.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import candle.fw.pres.CMWApplet;
import candle.fw.pres.CNPClientMgr;
import candle.fw.pres.adapters.TerminalEmulatorAdapter;
import candle.fw.pres.adapters.TerminalScript;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Terminal scripts made in the scripts dialog of a terminal view: a script recorded under the
 * name given in the prompt is listed, and run from the list it replays the logon on the host
 * stand-in; a script edited and saved in the script editor closes without asking to be saved.
 */
public class TerminalScriptsDialogTest {

    /**
     * Set by open. click and both tests look up buttons and the list inside it.
     */
    private Container dialog;

    @Test(timeout = 60000)
    public void recordsAScriptAndRunsItFromTheList() throws Exception {
        // Each test gets its own new, empty temporary directory as user.home.
        System.setProperty("user.home", Files.createTempDirectory("scripts").toString());
        CNPClientMgr.make(new CMWApplet(), false, null);
        final TerminalEmulatorAdapter view = new TerminalEmulatorAdapter();
        view.getState().putProperty("-5200", "localhost");
        view.initialize(null);
        view.activate();
        // The terminal adapter is not there yet when activate returns, so the test polls for it
        // before opening the dialog.
        while (view.getTerminalAdapter() == null)
            Thread.sleep(100);
        open(view);

        // Record brings up a modal name prompt, and click blocks in invokeAndWait until that
        // prompt closes. A separate thread therefore waits for the prompt, types the name and
        // presses OK.
        new Thread() {
            public void run() {
                try {
                    final Container prompt = showing("Record Script");
                    SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() {
                            ((JTextField) ManagedSystemListDialogTest.find(prompt, JTextField.class)).setText("logon");
                            CreateSitDialogTest.button(prompt, "OK").doClick();
                        }
                    });
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        }.start();
        click("Record");
        // Typing starts only after the recorder reports that it is active.
        while (!view.isRecorderActive())
            Thread.sleep(100);
        // The terminal component sits in a private field, so reflection is used to reach it and
        // hand keys to its listeners.
        java.lang.reflect.Field field = TerminalEmulatorAdapter.class.getDeclaredField("mTerminal");
        field.setAccessible(true);
        Component terminal = (Component) field.get(view);
        type(terminal, "bob", KeyEvent.VK_TAB);
        type(terminal, "pw", KeyEvent.VK_ENTER);
        click("Stop Recording");
        type(terminal, "", KeyEvent.VK_F3);
        assertEquals("LOGON    ", view.getTerminalAdapter().getString(new Object[] { 1, 2, 9 }));
        // the recorder stores the script on its own thread: the list shows it once stored
        final JList scripts = (JList) ManagedSystemListDialogTest.find(dialog, JList.class);
        while (scripts.getModel().getSize() == 0)
            Thread.sleep(100);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                assertEquals("logon", scripts.getModel().getElementAt(0).toString());
                scripts.setSelectedIndex(0);
            }
        });
        click("Run");
        // Sleeping before the first check gives the player time to start. A plain while loop could
        // see it not yet active and stop at once.
        do {
            Thread.sleep(100);
        } while (view.isPlayerActive());
        assertEquals("MAIN MENU", view.getTerminalAdapter().getString(new Object[] { 1, 2, 9 }));
        view.cleanup();
    }

    @Test(timeout = 60000)
    public void aSavedScriptClosesWithoutAsking() throws Exception {
        System.setProperty("user.home", Files.createTempDirectory("scripts").toString());
        CNPClientMgr.make(new CMWApplet(), false, null);
        final TerminalEmulatorAdapter view = new TerminalEmulatorAdapter();
        view.initialize(null);
        TerminalScript script = new TerminalScript();
        script.setName("hello");
        script.setText("");
        // The script goes straight into the view, with empty text, so the list shows it without
        // any recording.
        view.putScript(script);
        open(view);
        SwingUtilities.invokeAndWait(() -> ((JList) ManagedSystemListDialogTest.find(dialog, JList.class)).setSelectedIndex(0));
        // Edit opens the editor, and invokeLater keeps the test thread from blocking while the
        // editor is shown.
        SwingUtilities.invokeLater(() -> CreateSitDialogTest.button(dialog, "Edit").doClick());
        final Container editor = showing("Script Editor - hello");
        SwingUtilities.invokeAndWait(() -> {
            ((JTextArea) ManagedSystemListDialogTest.find(editor, JTextArea.class)).setText("x = 1;");
            ((AbstractButton) AckDialogTest.find(editor, "Save")).doClick();
        });
        // Exit is queued for the same reason: if it asked to save, that question would block the
        // event thread's task.
        SwingUtilities.invokeLater(() -> ((AbstractButton) AckDialogTest.find(editor, "Exit")).doClick());
        // runs once Exit is done, or while it asks whether to save the script
        assertEquals(Boolean.FALSE, CreateSitDialogTest.call(() -> Arrays.stream(Window.getWindows())
            .anyMatch(w -> w.isShowing() && w instanceof Dialog && "Terminal Script".equals(((Dialog) w).getTitle()))));
        assertFalse(editor.isShowing());
        // The saved text has reached the view's copy of the script.
        assertEquals("x = 1;", view.getScript("hello").getText());
        click("Cancel");
    }

    /**
     * The dialog is rendered from the event queue, and its window is then found by title and kept
     * in the dialog field.
     */
    private void open(final TerminalEmulatorAdapter view) throws InterruptedException {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                new TerminalScriptsDialog((Container) view.getComponent(), view).renderComponent();
            }
        });
        dialog = showing("Terminal Scripts");
    }

    private void click(final String text) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                CreateSitDialogTest.button(dialog, text).doClick();
            }
        });
    }

    /**
     * Returns the first showing dialog with the given title. It polls with no limit of its own, so
     * only the test's timeout bounds the wait.
     */
    private static Container showing(String title) throws InterruptedException {
        while (true) {
            Window[] windows = Window.getWindows();
            for (int i = 0; i < windows.length; i++) {
                if (windows[i].isShowing() && windows[i] instanceof Dialog && title.equals(((Dialog) windows[i]).getTitle()))
                    return windows[i];
            }
            Thread.sleep(100);
        }
    }

    /** Types the text, then presses the key, as on the keyboard. */
    private static void type(final Component terminal, final String text, final int key) throws Exception {
        // For each key listener, sends one KEY_TYPED per character and then a KEY_PRESSED for the
        // key. An empty text sends only the key. The events are handed to the listeners directly,
        // so focus plays no part.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                KeyListener[] listeners = terminal.getKeyListeners();
                for (int l = 0; l < listeners.length; l++) {
                    for (int c = 0; c < text.length(); c++)
                        listeners[l].keyTyped(new KeyEvent(terminal, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, text.charAt(c)));
                    listeners[l].keyPressed(new KeyEvent(terminal, KeyEvent.KEY_PRESSED, 0, 0, key, KeyEvent.CHAR_UNDEFINED));
                }
            }
        });
    }
}
