/*
 * Opens a help topic through ICEBrowserLoader on the event thread, then polls the browser's title
 * from the test thread until it reads Logon. Disposing the browser must then let loadTopic return,
 * which shows that the modal call blocks only while its window is open.
 */
package candle.fw.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import candle.kjr.help.HelpManager;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The help loader shows a help topic in the help browser until it is closed.
 */
public class ICEBrowserLoaderTest {

    private static String title() throws Exception {
        final String[] title = new String[1];
        // The static browser field is read on the event thread, where Swing state belongs; the
        // result is null before any browser exists.
        SwingUtilities.invokeAndWait(() -> title[0] = ICEBrowserLoader.browser == null ? null
                                                       : ICEBrowserLoader.browser.getTitle());
        return title[0];
    }

    @Test
    public void opensAHelpTopic() throws Exception {
        final String url = HelpManager.idToURL("kfw.dialog.logon");
        final AtomicBoolean closed = new AtomicBoolean();
        SwingUtilities.invokeLater(() -> {
            new ICEBrowserLoader().loadTopic(url, null);
            closed.set(true);
        });
        for (int i = 0; i < 100 && !"Logon".equals(title()); i++)
            Thread.sleep(100);
        assertEquals("Logon", title());
        SwingUtilities.invokeAndWait(() -> ICEBrowserLoader.browser.dispose());
        for (int i = 0; i < 50 && !closed.get(); i++)
            Thread.sleep(100);
        assertTrue("the modal help browser returns once closed", closed.get());
    }
}
