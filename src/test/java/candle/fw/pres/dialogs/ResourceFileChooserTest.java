package candle.fw.pres.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import candle.fw.pres.CNPClientMgr;
import candle.fw.pres.MenuBarAdapterTest;

import java.awt.Window;
import java.io.File;
import java.net.URL;
import java.util.TreeMap;

import javax.sound.sampled.AudioSystem;
import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Resource files, from the client's start: Browse... in Edit > Global Sound Options... lists the
 * files of the server's sounds folder and of its user folder; the sound chosen there is played
 * from the file that the client's resource base names.
 */
public class ResourceFileChooserTest {

    @Test(timeout = 60000)
    public void listsTheFoldersFilesAndPlaysTheChosenSound() throws Exception {
        final Window sound = MenuBarAdapterTest.open(MenuBarAdapterTest.item(MenuBarAdapterTest.start(), "Global Sound Options..."));
        SwingUtilities.invokeLater(() -> CreateSitDialogTest.button(sound, "Browse...").doClick());
        final JFileChooser chooser = (JFileChooser) CreateSitDialogTest.find(CreateSitDialogTest.window("Select Sound"), JFileChooser.class);
        final JList list = (JList) CreateSitDialogTest.find(chooser, JList.class);
        assertEquals("[alarm.wav, user]", ((TreeMap) MenuBarAdapterTest.waitFor(() -> listed(list))).keySet().toString());
        // the user folder's name typed and opened goes into it; the chooser stays open
        open(chooser, "user");
        assertTrue(chooser.isShowing());
        MenuBarAdapterTest.waitFor(() -> listed(list).containsKey("chime.wav") ? "" : null);
        open(chooser, "chime.wav");
        final JTextField name = (JTextField) CreateUserDialogTest.named(sound, "Global_Name");
        final AbstractButton play = CreateSitDialogTest.button(sound, "Play");
        // the name is set, and play enabled after it, on the event thread
        MenuBarAdapterTest.waitFor(() -> "user/chime.wav".equals(name.getText()) && play.isEnabled() ? "" : null);
        SwingUtilities.invokeAndWait(() -> play.doClick());
        // the sound manager plays the name in the sounds folder of the resource base
        URL played = new URL(CNPClientMgr.getResourceBaseURL(), "candle/fw/resources/sounds/" + name.getText());
        assertTrue(AudioSystem.getAudioInputStream(played).getFrameLength() > 0);
    }

    /** Types a name as the chooser's File Name and clicks Open. */
    private static void open(final JFileChooser chooser, final String name) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            ((JTextField) CreateSitDialogTest.find(chooser, JTextField.class)).setText(name);
            CreateSitDialogTest.button(chooser, "Open").doClick();
        });
    }

    /** @return the files that the chooser's list shows, by name; null while it shows none */
    private static TreeMap<String, File> listed(JList list) {
        TreeMap<String, File> files = new TreeMap<String, File>();
        for (int i = 0; i < list.getModel().getSize(); i++) {
            File f = (File) list.getModel().getElementAt(i);
            files.put(f.getName(), f);
        }
        return files.isEmpty() ? null : files;
    }
}
