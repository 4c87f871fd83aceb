package candle.fw.pres.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Runs scripts through the script runner's main, with and without its syntax-only mode, and
 * through a terminal view connected to the stand-in host. The scripts talk through message
 * boxes, which a watcher reads and closes (a display is needed).
 */
public class TerminalScriptYaccClassTest {
    /** Closes the message boxes shown while it runs, keeping their messages in order. */
    private static class Watcher extends Thread {
        final List<String> shown = new ArrayList<String>();

        Watcher() {
            start();
        }

        public void run() {
            while (!isInterrupted()) {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing()) {
                        final JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
                        try {
                            synchronized (shown) {
                                shown.add(String.valueOf(pane.getMessage()));
                            }
                            SwingUtilities.invokeAndWait(() -> pane.setValue(Integer.valueOf(JOptionPane.OK_OPTION)));
                        }
                        catch (Exception e) {
                            return;
                        }
                    }
                }
                try {
                    Thread.sleep(50);
                }
                catch (InterruptedException e) {
                    return;
                }
            }
        }

        List<String> finish() throws InterruptedException {
            interrupt();
            join();
            return shown;
        }
    }

    /** Runs main and returns the messages of the message boxes it showed, in order. */
    private static List<String> run(String... args) throws Exception {
        Watcher watcher = new Watcher();
        TerminalScriptYaccClass.main(args);
        return watcher.finish();
    }

    private static final String SCRIPT = "// factorial\n"
            + "function int fact(int n) { if (n <= 1) return 1; return n * fact(n - 1); }\n"
            + "int i, s;\n"
            + "s = 0;\n"
            + "for (i = 1; i <= 4; i++) { if (i == 3) continue; s += i; }\n"
            + "msgbox(\"fact=\" + fact(5) + \" sum=\" + s + \" \" + upper(\"ok\"));\n";

    @Test
    public void checksSyntaxOnlyOrRuns() throws Exception {
        assertEquals(new ArrayList<String>(), run(SCRIPT, "true"));
        List<String> expected = new ArrayList<String>();
        expected.add("fact=120.0 sum=7.0 OK");
        assertEquals(expected, run(SCRIPT));
    }

    @Test
    public void rejectsAMalformedScript() throws Exception {
        List<String> expected = new ArrayList<String>();
        expected.add("Syntax Error detected: Line 2,Offset 16,Token<;>");
        assertEquals(expected, run("x = 1;\ny = (2 + ;\nmsgbox(\"not reached\");", "true"));
    }

    /** Multiply-assign, a for loop with no update, and a builtin's result as a condition. */
    @Test
    public void runsCompoundAssignsEmptyUpdatesAndBuiltinConditions() throws Exception {
        List<String> expected = new ArrayList<String>();
        expected.add("x=12.0 i=3.0");
        assertEquals(expected, run("int x, i;\nx = 4;\nx *= 3;\nfor (i = 0; i < 3; ) i++;\n"
                + "if (index(\"ab\", \"b\")) msgbox(\"x=\" + x + \" i=\" + i);\n"));
    }

    /**
     * A terminal view connects to the host of its state, then plays a stored script that logs on,
     * waits for the menu, reads a string and a field, and sends an option.
     */
    @Test
    public void runsAScriptAgainstTheHost() throws Exception {
        String home = System.getProperty("user.home");
        System.setProperty("user.home", Files.createTempDirectory("scripts").toString());
        TerminalEmulatorAdapter view = TerminalEmulatorAdapterTest.connectedView();
        TerminalScript script = new TerminalScript();
        script.setName("logon");
        script.setText("setstring(\"alice\", 6, 16);\n"
                + "setstring(\"secret\", 7, 16);\n"
                + "sendkey(\"ENTER\");\n"
                + "int pos;\n"
                + "pos = waitforstring(\"MAIN MENU\", 1, 2, 5000);\n"
                + "msgbox(\"pos=\" + pos + \" \" + getstring(2, 2, 10) + \"|\" + getfield(2, 2));\n"
                + "sendstring(\"1\");\n"
                + "msgbox(\"status=\" + waitforstring(\"SYSTEM STATUS\"));\n");
        view.putScript(script);
        Watcher watcher = new Watcher();
        assertTrue(view.startPlayer("logon"));
        for (int i = 0; i < 100 && view.isPlayerActive(); i++)
            Thread.sleep(100);
        List<String> shown = watcher.finish();
        view.cleanup();
        System.setProperty("user.home", home);
        assertEquals(2, shown.size());
        assertTrue(shown.get(0), shown.get(0).startsWith("pos=2 USER ALICE|USER ALICE "));
        assertEquals("status=2", shown.get(1));
    }
}
