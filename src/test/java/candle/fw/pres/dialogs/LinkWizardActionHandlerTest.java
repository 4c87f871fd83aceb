package candle.fw.pres.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import candle.fw.model.Link;
import candle.fw.model.PBased;
import candle.fw.model.PBasedList;
import candle.fw.pres.AdapterInputEvent;
import candle.fw.pres.Navigator;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.Workplace;
import candle.fw.pres.Workspace;
import candle.fw.pres.adapters.KeyedTableAdapter;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * A link made with the link wizard of a table's popup menu: the wizard keeps the link, with the
 * workspace it leads to, in the view's workspace; once the wizard ends the link is the anchor of
 * the table's rows, and following the link from the view's popup menu shows that workspace for
 * its item.
 */
public class LinkWizardActionHandlerTest {

    @Test(timeout = 60000)
    public void theWizardMakesALinkThatIsTheAnchorAndOpensItsTargetWorkspace() throws Exception {
        final PresentationAdapter view = WorkspacePropertiesDialogTest.openView("winhost1", KeyedTableAdapter.class);
        final Navigator navigator = Workplace.getWorkplace().getNavigator();
        final Workspace workspace = navigator.getCurrentWorkspace();
        SwingUtilities.invokeAndWait(() -> popup(view));
        final AbstractButton wizardItem = button(null, "Link Wizard...");
        // the wizard holds the event thread until it ends, as the handler reads its link then
        SwingUtilities.invokeLater(() -> wizardItem.doClick());
        final Window wizard = CreateSitDialogTest.window("Link Wizard");
        SwingUtilities.invokeAndWait(() -> {
            ((JTextField) ManagedSystemListDialogTest.find(wizard, JTextField.class)).setText("Disks");
            ((JList) ManagedSystemListDialogTest.find(wizard, JList.class)).setSelectedValue("Disk Usage", false);
            button(wizard, "Next >").doClick();
            button(wizard, "Finish").doClick();
        });
        assertFalse(wizard.isShowing());
        final Link link = (Link) ((PBasedList) workspace.getProperty("-10103")).at(0);
        assertEquals("Disks", link.getProperty("-1022"));
        PBased anchor = (PBased) CreateSitDialogTest.call(() -> view.getLinkAnchor("TBLROW"));
        assertEquals(link.getId(), anchor.getProperty("-10108"));

        // the view's popup menu now offers the link, and choosing it follows the link; the
        // workspace that keeps the new link is changed, so leaving it asks whether to save it
        SwingUtilities.invokeLater(() -> {
            popup(view);
            button(null, "Disks").doClick();
        });
        final Window question = CreateSitDialogTest.window("Processor Busy");
        SwingUtilities.invokeAndWait(() -> button(question, "Yes").doClick());
        SwingUtilities.invokeAndWait(() -> { }); // the link is followed once the question is answered
        assertEquals("lnxhost1", navigator.getSelectedModel().getProperty("-1020"));
        assertEquals("Disk Usage", navigator.getCurrentWorkspace().getProperty("-1022"));
    }

    /** Asks for the popup menu of a view. */
    private static void popup(PresentationAdapter view) {
        Component c = (Component) view.getComponent();
        view.popupRequested(new AdapterInputEvent(view,
            new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, 10, 10, 1, true, MouseEvent.BUTTON3)));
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
