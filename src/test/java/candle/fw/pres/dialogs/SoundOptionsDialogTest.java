package candle.fw.pres.dialogs;

import static candle.fw.pres.dialogs.CreateSitDialogTest.button;
import static candle.fw.pres.dialogs.CreateSitDialogTest.stored;
import static candle.fw.pres.dialogs.CreateSitDialogTest.window;
import static org.junit.Assert.assertEquals;

import candle.fw.model.PBased;

import com.objectspace.jgl.Sequence;

import java.awt.Container;
import java.awt.Window;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Test;

/**
 * The sound of a situation: the sound button of the condition tab opens the sound options of
 * the situation in its state; the sound file named there is stored with the situation on the
 * server stand-in when it is applied.
 */
public class SoundOptionsDialogTest {

    @Test(timeout = 60000)
    public void storesTheSoundOfTheSituation() throws Exception {
        final SituationPropertiesDialog dialog = CreateSitDialogTest.openEditor();
        CreateSitDialogTest.select(dialog, "WN_Processor_Critical");
        final Container editor = (Container) dialog.getComponent();
        SwingUtilities.invokeLater(() -> button(editor, "Sound").doClick());
        final Window sound = window("WN_Processor_Critical - Sound");
        SwingUtilities.invokeAndWait(() ->
            ((JTextComponent) CreateUserDialogTest.named(sound, "Name")).setText("ding.wav"));
        SwingUtilities.invokeAndWait(() -> button(sound, "OK").doClick());
        SwingUtilities.invokeAndWait(() -> dialog.editApply(null));
        PBased record = (PBased) ((Sequence) stored("WN_Processor_Critical").getProperty("-10600")).at(0);
        assertEquals("ding.wav", record.getProperty("-10601"));
        assertEquals("90", record.getProperty("-17003"));
    }
}
