package candle.fw.pres.dialogs;

import static candle.fw.pres.dialogs.CreateSitDialogTest.stored;
import static org.junit.Assert.assertEquals;

import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The distribution of a situation: in the distribution tab of the situation editor a managed
 * system list is added to the situation and the list it had is removed; applied, the server
 * stand-in holds the new distribution.
 */
public class DistributionPanelHandlerTest {

    @Test(timeout = 60000)
    public void addsAndRemovesManagedSystemLists() throws Exception {
        final SituationPropertiesDialog dialog = CreateSitDialogTest.openEditor();
        CreateSitDialogTest.select(dialog, "WN_Processor_Critical");
        CreateSitDialogTest.tab(dialog, 1);
        final Container window = (Container) dialog.getComponent();
        SwingUtilities.invokeAndWait(() -> {
            JList lists = (JList) CreateUserDialogTest.named(window, "MSL_LIST");
            for (int i = 0; i < lists.getModel().getSize(); i++) {
                if ("Web_Servers".equals(lists.getModel().getElementAt(i).toString()))
                    lists.setSelectedIndex(i);
            }
            ((AbstractButton) CreateUserDialogTest.named(window, "ADD_BUTTON")).doClick();
            ((JList) CreateUserDialogTest.named(window, "ASSIGNED_LIST")).setSelectedIndex(0);
            ((AbstractButton) CreateUserDialogTest.named(window, "REMOVE_BUTTON")).doClick();
            dialog.editApply(null);
        });
        assertEquals("Array[Web_Servers]", stored("WN_Processor_Critical").getProperty("-17005").toString());
    }
}
