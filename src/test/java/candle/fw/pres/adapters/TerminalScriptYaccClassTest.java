package candle.fw.pres.adapters;

import static org.junit.Assert.assertEquals;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Runs scripts through the script runner's main, with and without its syntax-only mode. The
 * scripts talk through message boxes, which a watcher reads and closes (a display is needed).
 */
public class TerminalScriptYaccClassTest {
    /** Runs main and returns the messages of the message boxes it showed, in order. */
    private static List<String> run(String... args) throws Exception {
        final List<String> shown = new ArrayList<String>();
        Thread watcher = new Thread() {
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
        };
        watcher.start();
        TerminalScriptYaccClass.main(args);
        watcher.interrupt();
        watcher.join();
        return shown;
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
}
