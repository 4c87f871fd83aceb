/*
 * Drives a terminal view from the test thread: helpers connect a view to the host at localhost,
 * feed it key events on the event thread and read text off its screen. One test edits the view
 * through its properties dialog and waits for the screen to report the new port. One records a
 * logon into a script, goes back with F3 and replays the script. One checks that the scripts panel
 * keeps its selection and changes its list model only on the event thread. Tests that store
 * scripts first point user.home at a fresh temporary directory.
 */
package candle.fw.pres.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import candle.fw.pres.MenuBarAdapterTest;
import candle.fw.pres.dialogs.AckDialogTest;
import candle.fw.pres.dialogs.CreateSitDialogTest;
import candle.fw.pres.dialogs.TerminalScriptsPanel;
import candle.fw.pres.dialogs.WorkspacePropertiesDialog;
import candle.fw.pres.dialogs.WorkspacePropertiesDialogTest;
import candle.kjr.swing.TextStylePane;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.junit.Test;

/**
 * The terminal view records the keys typed on its terminal into a named script, which then
 * replays them against the stand-in host; from the client's start, the style and connection
 * set in its properties reach it (a display is needed).
 */
public class TerminalEmulatorAdapterTest {

    /** Types the text, then presses the key, as on the keyboard. */
    private static void type(final Component terminal, final String text, final int key) throws Exception {
        // invokeAndWait runs the events on the event thread and returns only after they are
        // handled. Each key listener gets every character of the text as a KEY_TYPED event, then
        // one KEY_PRESSED for the key.
        SwingUtilities.invokeAndWait(() -> {
            for (KeyListener l : terminal.getKeyListeners()) {
                for (char c : text.toCharArray())
                    l.keyTyped(new KeyEvent(terminal, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
                l.keyPressed(new KeyEvent(terminal, KeyEvent.KEY_PRESSED, 0, 0, key, KeyEvent.CHAR_UNDEFINED));
            }
        });
    }

    /** @return a terminal view connected to the stand-in host at localhost */
    static TerminalEmulatorAdapter connectedView() throws Exception {
        TerminalEmulatorAdapter view = new TerminalEmulatorAdapter();
        // The view's state names the host before initialize and activate, so the connection is
        // made to localhost.
        view.getState().putProperty("-5200", "localhost");
        view.initialize(null);
        view.activate();
        // Polls for up to 100 × 100 ms, about ten seconds, then returns whether or not the
        // terminal adapter has appeared.
        for (int i = 0; i < 100 && view.getTerminalAdapter() == null; i++)
            Thread.sleep(100);
        return view;
    }

    private static String title(TerminalEmulatorAdapter view) {
        // The last element matches the length of the strings the tests compare: "MAIN MENU" and
        // the padded "LOGON    " are both nine characters.
        return view.getTerminalAdapter().getString(new Object[] { 1, 2, 9 });
    }

    @Test(timeout = 60000)
    public void itsPropertiesShowItsFontAndSetItsKeypadAndPort() throws Exception {
        final TerminalEmulatorAdapter view = (TerminalEmulatorAdapter) WorkspacePropertiesDialogTest.openView("linux", TerminalEmulatorAdapter.class);
        // The lambda yields a non-null value only once the view has built its terminal component.
        MenuBarAdapterTest.waitFor(() -> view.mTerminal);
        final WorkspacePropertiesDialog dialog = WorkspacePropertiesDialogTest.openProperties(view);
        SwingUtilities.invokeAndWait(() -> {
            Container window = (Container) dialog.getComponent();
            Font shown = ((TextStylePane) AckDialogTest.find(window, TextStylePane.class)).getFont();
            // Only the font name and size are compared, joined into one string so that a failure
            // shows both.
            assertEquals(view.mTerminal.getFont().getName() + " " + view.mTerminal.getFont().getSize(), shown.getName() + " " + shown.getSize());
            CreateSitDialogTest.button(window, "Show keypad").doClick();
            JTabbedPane pages = (JTabbedPane) AckDialogTest.find(window, JTabbedPane.class);
            pages.setSelectedIndex(pages.indexOfTab("Configuration"));
            // The port field is found by the text it shows, "23", and changed to 2323 before OK.
            field(window, "23").setText("2323");
            dialog.editOK(null);
        });
        // The expected line "HOST localhost  PORT 2323" is 25 characters, which matches the last
        // element of the request. It shows only after the view has reconnected with the new port.
        MenuBarAdapterTest.waitFor(() -> view.getTerminalAdapter() != null
            && "HOST localhost  PORT 2323".equals(view.getTerminalAdapter().getString(new Object[] { 2, 2, 25 })) ? "" : null);
        // Clicking "Show keypad" is proven by the PF3 button now showing inside the terminal.
        SwingUtilities.invokeAndWait(() -> assertTrue(CreateSitDialogTest.button(view.mTerminal, "PF3").isShowing()));
    }

    /** @return the text field under a container that shows the text */
    private static JTextField field(Container root, String text) {
        // Depth-first search in component order. The first matching field wins, and null means no
        // field shows the text.
        for (Component c : root.getComponents()) {
            JTextField f = c instanceof JTextField && text.equals(((JTextField) c).getText()) ? (JTextField) c
                : c instanceof Container ? field((Container) c, text) : null;
            if (f != null)
                return f;
        }
        return null;
    }

    @Test
    public void recordsTypedKeysIntoAScriptThatReplaysThem() throws Exception {
        // user.home is saved and pointed at a temporary directory so that stored scripts land
        // there. It is restored at the end of the test.
        String home = System.getProperty("user.home");
        System.setProperty("user.home", Files.createTempDirectory("scripts").toString());
        TerminalEmulatorAdapter view = connectedView();

        assertTrue(view.startRecorder("logon", 30000));
        Thread.sleep(300);
        // "bob" then Tab, "pw" then Enter, typed while recording. Enter is what leads to the menu
        // checked below.
        type(view.mTerminal, "bob", KeyEvent.VK_TAB);
        type(view.mTerminal, "pw", KeyEvent.VK_ENTER);
        assertEquals("MAIN MENU", title(view));
        assertTrue(view.stopRecorder());
        // The script may be stored some time after stopRecorder, so this polls for up to about
        // five seconds.
        for (int i = 0; i < 50 && view.getScript("logon") == null; i++)
            Thread.sleep(100);
        assertTrue(view.getScript("logon").getText().contains("SendKey(\"ENTER\");"));

        // Empty text sends only the F3 press, which returns to the logon screen. The replay then
        // starts from the screen on which it was recorded.
        type(view.mTerminal, "", KeyEvent.VK_F3);
        assertEquals("LOGON    ", title(view));
        assertTrue(view.startPlayer("logon"));
        // Waits up to about ten seconds for the player to finish before reading the screen.
        for (int i = 0; i < 100 && view.isPlayerActive(); i++)
            Thread.sleep(100);
        assertEquals("MAIN MENU", title(view));
        view.cleanup();
        System.setProperty("user.home", home);
    }

    /**
     * The scripts panel lists the scripts again after Stop Record with the selected script still
     * selected, and, when a script stops, lists them again on the event thread.
     */
    @Test
    public void scriptsPanelKeepsTheSelectedScriptAndListsOnTheEventThread() throws Exception {
        String home = System.getProperty("user.home");
        System.setProperty("user.home", Files.createTempDirectory("scripts").toString());
        TerminalEmulatorAdapter view = new TerminalEmulatorAdapter();
        // The view is initialized but not activated, so no connection is made. The scripts are put
        // into it directly.
        view.initialize(null);
        for (String name : new String[] { "alpha", "beta" }) {
            TerminalScript script = new TerminalScript();
            script.setName(name);
            view.putScript(script);
        }
        // One-element arrays let the lambda hand the panel and list back to the test thread.
        TerminalScriptsPanel[] panel = new TerminalScriptsPanel[1];
        JList[] list = new JList[1];
        SwingUtilities.invokeAndWait(() -> {
            panel[0] = new TerminalScriptsPanel(view);
            list[0] = (JList) AckDialogTest.find(panel[0], JList.class);
            list[0].setSelectedIndex(1);
            // Stop Record relists the scripts. "beta", at index 1, must still be selected
            // afterwards.
            panel[0].actionStopRecord();
            assertEquals("beta", String.valueOf(list[0].getSelectedValue()));
        });

        // Listener calls may come from any thread, so the list is synchronized. Each entry records
        // whether that model event ran on the event thread.
        List<Boolean> onEventThread = Collections.synchronizedList(new ArrayList<>());
        list[0].getModel().addListDataListener(new ListDataListener() {
            public void intervalAdded(ListDataEvent e) { onEventThread.add(SwingUtilities.isEventDispatchThread()); }
            public void intervalRemoved(ListDataEvent e) { onEventThread.add(SwingUtilities.isEventDispatchThread()); }
            public void contentsChanged(ListDataEvent e) { onEventThread.add(SwingUtilities.isEventDispatchThread()); }
        });
        // The stopped event is fired from the test thread, off the event thread. The panel's
        // relisting must still reach the model on the event thread.
        view.scriptStateEvent(new TerminalScript.StateEvent(null, this, TerminalScript.STATE_STOPPED));
        for (int i = 0; i < 50 && onEventThread.size() < 3; i++)
            Thread.sleep(100);
        // The extra 200 ms lets any late events arrive before the check.
        Thread.sleep(200);
        SwingUtilities.invokeAndWait(() -> assertTrue(onEventThread.size() >= 3 && !onEventThread.contains(false)));
        System.setProperty("user.home", home);
    }
}
