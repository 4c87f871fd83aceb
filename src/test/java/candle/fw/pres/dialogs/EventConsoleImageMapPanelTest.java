package candle.fw.pres.dialogs;

import static org.junit.Assert.assertEquals;

import candle.fw.pres.adapters.EventConsoleAdapter;

import java.awt.Container;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The style page of an event console's properties, on the header region of its image map: a
 * header text typed there shows on the console once the dialog is closed with OK.
 */
public class EventConsoleImageMapPanelTest {

    @Test(timeout = 60000)
    public void aHeaderTypedOnTheStylePageShowsOnTheConsole() throws Exception {
        final EventConsoleAdapter console = (EventConsoleAdapter) WorkspacePropertiesDialogTest.openView("enterprise", EventConsoleAdapter.class);
        StylePanelTest.typeHeader(console, "Open events");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                assertEquals("Open events", ((JLabel) ((Container) console.getLayoutComponent()).getComponent(0)).getText());
            }
        });
    }
}
