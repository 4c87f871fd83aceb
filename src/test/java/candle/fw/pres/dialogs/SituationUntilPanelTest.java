package candle.fw.pres.dialogs;

import static candle.fw.pres.dialogs.CreateSitDialogTest.stored;
import static org.junit.Assert.assertEquals;

import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The until clause of a situation: in the until tab of the situation editor the situation is
 * set to last until another situation is true; applied, the server stand-in holds that
 * situation's name.
 */
public class SituationUntilPanelTest {

    @Test(timeout = 60000)
    public void lastsUntilAnotherSituationIsTrue() throws Exception {
        final SituationPropertiesDialog dialog = CreateSitDialogTest.openEditor();
        CreateSitDialogTest.select(dialog, "WN_Processor_Critical");
        CreateSitDialogTest.tab(dialog, 4);
        final Container window = (Container) dialog.getComponent();
        SwingUtilities.invokeAndWait(() -> {
            ((AbstractButton) CreateUserDialogTest.named(window, "SIT_CHECKBOX")).doClick();
            ((JComboBox) CreateUserDialogTest.named(window, "SIT_COMBO")).setSelectedItem("LX_Disk_Full");
            dialog.editApply(null);
        });
        assertEquals("LX_Disk_Full", stored("WN_Processor_Critical").getProperty("-17020"));
    }
}
