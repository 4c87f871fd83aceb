package candle.fw.pres;

import static candle.fw.pres.adapters.STreeCellRendererTest.logOn;
import static candle.fw.pres.MenuBarAdapterTest.waitFor;
import static candle.fw.pres.dialogs.AckDialogTest.find;

import candle.fw.model.RequestFactory;
import candle.fw.model.SystemStateMgr;
import candle.fw.pres.dialogs.GlobalSoundOptionsDialog;
import candle.fw.pres.dialogs.WorkspacePropertiesDialogTest;

import com.sun.net.httpserver.HttpServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.net.InetSocketAddress;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * From the start: the sound that Global Sound Options sets for all situations is asked for when
 * the server raises a situation event. With no sound device, the request for the sound file at
 * the client's resource server (here a small HTTP server of the test) shows it. After an outage
 * of the server, the sound is asked for again.
 */
public class AlertSoundManagerTest {

    @Test(timeout = 60000)
    public void theGlobalSoundIsPlayedForANewEvent() throws Exception {
        final Vector asked = new Vector();
        HttpServer resources = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        resources.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        resources.start();
        System.setProperty("cnp.http.url.host", "http://localhost:" + resources.getAddress().getPort());
        // each event's sound is asked for once, not again every few seconds
        System.setProperty("cnp.playsound.interval", "0");
        logOn();

        // Edit > Global Sound Options...: all situations get alarm.wav
        final AbstractButton item = (AbstractButton) waitFor(() -> find(menuBar(), "Global Sound Options..."));
        SwingUtilities.invokeLater(() -> item.doClick());
        final GlobalSoundOptionsDialog dialog = (GlobalSoundOptionsDialog) waitFor(() -> WorkspacePropertiesDialogTest.showing(GlobalSoundOptionsDialog.class));
        final Container pane = (Container) dialog.getComponent();
        SwingUtilities.invokeAndWait(() -> {
            ((AbstractButton) find(pane, "All situations")).setSelected(true);
            ((JTextField) find(pane, JTextField.class)).setText("alarm.wav");
            ((JCheckBox) find(pane, JCheckBox.class)).setSelected(true);
        });
        SwingUtilities.invokeLater(() -> dialog.editOK(null));
        final JOptionPane confirm = (JOptionPane) waitFor(() -> {
            Window[] windows = Window.getWindows();
            for (int i = 0; i < windows.length; i++) {
                Component c = windows[i].isShowing() ? find(windows[i], JOptionPane.class) : null;
                if (c != null)
                    return c;
            }
            return null;
        });
        SwingUtilities.invokeAndWait(() -> confirm.setValue(Integer.valueOf(JOptionPane.YES_OPTION)));
        waitFor(() -> dialog.getComponent() == null || !((Component) dialog.getComponent()).isShowing() ? "" : null);

        // the situation is stopped and started again: its new event gets the sound
        RequestFactory.makeRequest("SITUATION", 8, "", "LX_Disk_Full").execute();
        RequestFactory.makeRequest("SITUATION", 7, "", "LX_Disk_Full").execute();
        waitFor(() -> asked.contains("/cnp/kdh/lib/classes/candle/fw/resources/sounds/alarm.wav") ? "" : null);

        // the server goes away and comes back: a new event of the situation gets the sound again
        SystemStateMgr.setServerState(SystemStateMgr.SERVER_DEGRADED);
        Thread.sleep(1000);
        SystemStateMgr.setServerState(SystemStateMgr.SERVER_AVAILABLE);
        Thread.sleep(1000);
        RequestFactory.makeRequest("SITUATION", 8, "", "LX_Disk_Full").execute();
        asked.clear();
        RequestFactory.makeRequest("SITUATION", 7, "", "LX_Disk_Full").execute();
        waitFor(() -> asked.contains("/cnp/kdh/lib/classes/candle/fw/resources/sounds/alarm.wav") ? "" : null);
        resources.stop(0);
    }

    private static Container menuBar() {
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++) {
            if (windows[i] instanceof JFrame && ((JFrame) windows[i]).getJMenuBar() != null)
                return ((JFrame) windows[i]).getJMenuBar();
        }
        return null;
    }

}
