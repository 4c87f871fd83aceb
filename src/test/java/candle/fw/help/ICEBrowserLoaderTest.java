package candle.fw.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import candle.kjr.help.HelpManager;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The help loader shows a help topic in the help browser, once.
 */
public class ICEBrowserLoaderTest {

    @Test
    public void opensAHelpTopic() throws Exception {
        final String url = HelpManager.idToURL("kfw.dialog.logon");
        Thread show = new Thread(() -> new ICEBrowserLoader().loadTopic(url, null));
        show.start();
        for (int i = 0; i < 100 && !(ICEBrowserLoader.browser != null && "Logon".equals(ICEBrowserLoader.browser.getTitle())); i++)
            Thread.sleep(100);
        assertEquals("Logon", ICEBrowserLoader.browser.getTitle());
        SwingUtilities.invokeAndWait(() -> ICEBrowserLoader.browser.dispose());
        show.join(5000);
        assertFalse("closed once, the help stays closed", show.isAlive());
    }
}
