/*
 * Runs the view's report query itself to learn how many rows it returns, then hangs that same
 * request on a panel view. It opens the export dialog for that view on a separate thread, finds
 * the dialog by its title, types a file path and clicks OK. The written file must then hold one
 * line per row plus a header line. Each test first logs on as SYSADMIN.
 */
package candle.fw.pres.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.RequestFactory;
import candle.fw.pres.Context;
import candle.fw.pres.ResString;
import candle.fw.pres.adapters.PanelAdapter;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Before;
import org.junit.Test;

/**
 * Exporting a view to disk: the dialog opened for a view writes the rows of the view's query to
 * the file the user names, as comma separated values with a header line.
 */
public class ExportToDiskDialogTest {

    @Before
    public void connect() throws Exception {
        CreateUserDialogTest.logOn("SYSADMIN", "sysadmin");
    }

    /** Returns the button of the given text under a container, or null. */
    private static AbstractButton button(Container container, String text) {
        // Searches depth first: a child is checked, then everything under it, before the next
        // sibling, so the first button in that order with the exact text wins.
        for (Component c : container.getComponents()) {
            if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
                return (AbstractButton) c;
            }
            AbstractButton found = c instanceof Container ? button((Container) c, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void okWritesTheViewsRows() throws Exception {
        PBasedRequest request = RequestFactory.makeRequest("REPORT", 0, "REPORT", "WN_Processor_Busy");
        request.execute();
        // The expected line count comes from this same query: for example, 3 rows means 4 lines in
        // the file.
        int rows = ((PBasedTable) request.getResult()).getRowCount();
        assertTrue(rows > 0);
        Context context = new Context();
        context.setModelRequest(request);
        final PanelAdapter view = new PanelAdapter();
        view.setContext(context);
        view.putProperty("-1022", "Processors");
        File file = File.createTempFile("export", ".csv");
        // Only the unique name is kept; the empty file is deleted, so reading lines later fails
        // unless the export itself created the file.
        file.delete();

        // the dialog is modal: its constructor returns once it is closed
        Thread opener = new Thread(() -> new ExportToDiskDialog(view, null, new Object[0]));
        opener.start();
        JDialog dialog = null;
        // Polls up to 200 times, 50 ms apart (about ten seconds); the title is matched on its end
        // because the view's name is put at the end.
        for (int i = 0; i < 200 && dialog == null; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getTitle().endsWith("Processors")) {
                    dialog = (JDialog) w;
                }
            }
            Thread.sleep(50);
        }
        assertNotNull(dialog);
        final Container pane = dialog.getContentPane();
        ((JTextComponent) CreateUserDialogTest.named(pane, "FILE_NAME")).setText(file.getPath());
        // The click runs on the event thread; the button is found by the localized OK text.
        SwingUtilities.invokeAndWait(() -> button(pane, ResString.getString("OK")).doClick());
        // Waits at most ten seconds for the constructor to return, which happens once the dialog
        // closes.
        opener.join(10000);

        assertFalse("the dialog closes", dialog.isShowing());
        List lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        assertEquals("a header line and the rows", rows + 1, lines.size());
        // A comma after the first character shows the header holds more than one field.
        assertTrue(((String) lines.get(0)).indexOf(',') > 0);
        file.delete();
    }
}
