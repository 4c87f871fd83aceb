/*
 * Checks that a browser view loads a local page, follows a link on it and goes back through its
 * mini tool bar. The test writes two pages into a temporary directory and opens the first one. It
 * then fires a link activation on the view's editor pane and clicks the tool bar's first button.
 * `find` locates Swing children by type, and `waitFor` polls the view's state until each expected
 * location is reached.
 */
package candle.fw.pres.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;

import org.junit.Test;

/**
 * The web view loads a local page, follows its link, and goes back with its tool bar.
 */
public class BrowserAdapterTest {

    /**
     * Searches depth first in child order and returns the first component that is an instance of
     * `type`, which may be `c` itself. It returns null when nothing in the tree matches.
     */
    private static Component find(Component c, Class type) {
        if (type.isInstance(c))
            return c;
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                Component found = find(child, type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    private static void waitFor(BrowserAdapter browser, String location) throws Exception {
        // Polls up to 100 times with a 100 ms sleep, about ten seconds in all. It then asserts
        // both the state property and `getCurrentLocation`, so a page that never arrives fails
        // with the mismatched location.
        for (int i = 0; i < 100 && !location.equals(browser.getState().getProperty("-5300")); i++)
            Thread.sleep(100);
        assertEquals(location, browser.getState().getProperty("-5300"));
        assertEquals(location, browser.getCurrentLocation());
    }

    @Test
    public void loadsFollowsALinkAndGoesBack() throws Exception {
        File dir = Files.createTempDirectory("pages").toFile();
        File first = new File(dir, "first.html");
        File second = new File(dir, "second.html");
        Files.write(first.toPath(), "<html><body><a href=\"second.html\">next</a></body></html>".getBytes());
        Files.write(second.toPath(), "<html><body>second page</body></html>".getBytes());

        BrowserAdapter browser = new BrowserAdapter(first.toURI().toString());
        // The view is initialized and its tool bar is built before `updateComponentFromState`,
        // which starts the load that `waitFor` then watches.
        browser.initialize(null);
        final ToolBarAdapter toolBar = browser.buildMiniToolBar();
        browser.updateComponentFromState();
        waitFor(browser, first.toURI().toString());

        final JEditorPane page = (JEditorPane) find((Component) browser.getComponent(), JEditorPane.class);
        // The event carries `second.html`'s absolute file URL, so the view has to follow the URL
        // itself rather than resolve the relative description.
        final HyperlinkEvent click = new HyperlinkEvent(page, HyperlinkEvent.EventType.ACTIVATED,
            second.toURI().toURL(), "second.html");
        // Fires on the event thread and blocks until the listeners have run, so polling starts
        // only after the link has been handed to the view.
        SwingUtilities.invokeAndWait(() -> page.fireHyperlinkUpdate(click));
        waitFor(browser, second.toURI().toString());

        // The first button found in the tool bar's component tree is taken as Back. It must be
        // enabled once the view has moved past the first page.
        final JButton back = (JButton) find((Component) toolBar.getComponent(), JButton.class);
        assertTrue(back.isEnabled());
        SwingUtilities.invokeAndWait(() -> back.doClick());
        waitFor(browser, first.toURI().toString());
        browser.cleanup();
    }
}
