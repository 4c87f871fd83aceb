/*
 * Sets a server status of 1 together with an error record that names a message id, then polls
 * until a showing dialog titled "Server Status" appears. It reads that dialog's text area on the
 * event thread and checks the message shown. The dialog is disposed at the end.
 */
package candle.fw.pres.dialogs;

import static org.junit.Assert.assertEquals;

import candle.fw.model.PBasedModel;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The server status dialog tells the server's state as the workplace reports it: a lost
 * connection shows the message that the server's error names.
 */
public class ServerStatusDialogTest {

    @Test(timeout = 30000)
    public void showsTheMessageOfTheServersError() throws Exception {
        final PBasedModel error = new PBasedModel();
        error.putProperty("-2105", "ERROR_ID_LOST_CMS_SHORT");
        ServerStatusDialog.setServerStatus(1, error);
        Window shown = null;
        // The dialog appears on its own schedule, so the test checks every 100 ms; the 30 second
        // timeout ends the test if it never shows.
        while (shown == null) {
            Thread.sleep(100);
            Window[] windows = Window.getWindows();
            for (int i = 0; i < windows.length; i++) {
                if (windows[i].isShowing() && windows[i] instanceof Dialog
                    && "Server Status".equals(((Dialog) windows[i]).getTitle()))
                    shown = windows[i];
            }
        }
        final JTextArea text = (JTextArea) ManagedSystemListDialogTest.find((Container) shown, JTextArea.class);
        final String[] message = new String[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The text is read on the event thread, and trimming drops any surrounding
                // whitespace before the comparison.
                message[0] = text.getText().trim();
            }
        });
        assertEquals("The portal server lost its connection to the monitoring server.", message[0]);
        // Once disposed, the dialog no longer counts as showing in any later window scan.
        shown.dispose();
    }
}
