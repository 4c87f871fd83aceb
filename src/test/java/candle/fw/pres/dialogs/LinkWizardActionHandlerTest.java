package candle.fw.pres.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import candle.fw.model.Link;
import candle.fw.model.PBasedList;
import candle.fw.pres.AdapterInputEvent;
import candle.fw.pres.MenuBarAdapterTest;
import candle.fw.pres.Navigator;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.Workplace;
import candle.fw.pres.Workspace;
import candle.fw.pres.adapters.JCBarChartAdapter;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * A link made with the link wizard of a view's popup menu: the wizard keeps the link, with the
 * workspace it leads to, in the view's workspace, and following the link from the view's popup
 * menu shows that workspace for its item.
 */
public class LinkWizardActionHandlerTest {

    @Test(timeout = 60000)
    public void theWizardMakesALinkThatOpensItsTargetWorkspace() throws Exception {
        MenuBarAdapterTest.start();
        final Navigator navigator = Workplace.getWorkplace().getNavigator();
        SwingUtilities.invokeAndWait(() -> navigator.selectWorkspace("", null, "winhost1", null, null));
        final Workspace workspace = navigator.getCurrentWorkspace();
        final PresentationAdapter view = (PresentationAdapter)
            workspace.findAdapters(JCBarChartAdapter.class.getName()).nextElement();
        SwingUtilities.invokeAndWait(() -> {
            Component c = (Component) view.getComponent();
            view.popupRequested(new AdapterInputEvent(view,
                new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, 10, 10, 1, true, MouseEvent.BUTTON3)));
            button(null, "Link Wizard...").doClick();
        });
        final JDialog wizard = (JDialog) MenuBarAdapterTest.waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof JDialog && "Link Wizard".equals(((JDialog) w).getTitle()))
                    return w;
            }
            return null;
        });
        SwingUtilities.invokeAndWait(() -> {
            ((JTextField) ManagedSystemListDialogTest.find(wizard, JTextField.class)).setText("Disks");
            ((JList) ManagedSystemListDialogTest.find(wizard, JList.class)).setSelectedValue("Disk Usage", false);
            button(wizard, "Next >").doClick();
            button(wizard, "Finish").doClick();
        });
        assertFalse(wizard.isShowing());
        final Link link = (Link) ((PBasedList) workspace.getProperty("-10103")).at(0);
        assertEquals("Disks", link.getProperty("-1022"));

        // the view's popup menu now offers the link, and choosing it follows the link; the
        // workspace that keeps the new link is changed, so leaving it asks whether to save it
        SwingUtilities.invokeLater(() -> {
            Component c = (Component) view.getComponent();
            view.popupRequested(new AdapterInputEvent(view,
                new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, 10, 10, 1, true, MouseEvent.BUTTON3)));
            button(null, "Disks").doClick();
        });
        final Window question = CreateSitDialogTest.window("Processor Busy");
        SwingUtilities.invokeAndWait(() -> button(question, "Yes").doClick());
        SwingUtilities.invokeAndWait(() -> { }); // the link is followed once the question is answered
        assertEquals("lnxhost1", navigator.getSelectedModel().getProperty("-1020"));
        assertEquals("Disk Usage", navigator.getCurrentWorkspace().getProperty("-1022"));
    }

    /** @return the showing button (or menu item) of the text under a window, or under any window */
    private static AbstractButton button(Container root, String text) {
        Container[] roots = root != null ? new Container[] { root } : Window.getWindows();
        for (int r = 0; r < roots.length; r++) {
            for (int i = 0; i < roots[r].getComponentCount(); i++) {
                Component c = roots[r].getComponent(i);
                AbstractButton found = c instanceof AbstractButton && c.isShowing()
                    && text.equals(((AbstractButton) c).getText()) ? (AbstractButton) c
                    : c instanceof Container ? button((Container) c, text) : null;
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
