package candle.fw.pres;

import static candle.fw.pres.adapters.STreeCellRendererTest.logOn;
import static candle.fw.pres.MenuBarAdapterTest.waitFor;
import static candle.fw.pres.dialogs.AckDialogTest.find;

import candle.fw.corba.ORBHolder;
import candle.fw.corba.CTDataBus.DataBus;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestException;
import candle.fw.model.RequestFactory;
import candle.fw.model.SystemStateMgr;
import candle.fw.pres.dialogs.GlobalSoundOptionsDialog;
import candle.fw.pres.dialogs.WorkspacePropertiesDialogTest;
import candle.fw.resources.KfwBundle;
import candle.fw.util.CNPGlobalAppContext;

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
 * of the server, the sound is asked for again. A choice that the server refuses to save is told.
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
        final GlobalSoundOptionsDialog dialog = choose("alarm.wav");
        confirm(dialog);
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

        // the server refuses to save another choice: the user is told so
        GlobalSoundOptionsDialog refused = choose("other.wav");
        DataBus.shutDownDataBus();
        CNPGlobalAppContext.putProperty(DataBus.SERVER_PROPERTY, RefusingServer.class.getName());
        ORBHolder.databus = DataBus.make();
        confirm(refused);
        waitFor(() -> pane(KfwBundle.getBundle().getString("KFWc0124")));
    }

    /** Data bus server that refuses every request. */
    public static class RefusingServer implements DataBus.Server {
        public void execute(PBasedRequest request, boolean restart) throws RequestException {
            PropertySet detail = new PropertySet();
            detail.putProperty("-2101a", Integer.valueOf(-21000));
            throw new RequestException(-108, detail, "refused");
        }

        public void endQuery(PBasedRequest request) {
        }
    }

    /** Opens Edit > Global Sound Options... and chooses the sound for all situations. */
    private static GlobalSoundOptionsDialog choose(final String sound) throws Exception {
        final AbstractButton item = (AbstractButton) waitFor(() -> find(menuBar(), "Global Sound Options..."));
        SwingUtilities.invokeLater(() -> item.doClick());
        GlobalSoundOptionsDialog dialog = (GlobalSoundOptionsDialog) waitFor(() -> WorkspacePropertiesDialogTest.showing(GlobalSoundOptionsDialog.class));
        final Container pane = (Container) dialog.getComponent();
        SwingUtilities.invokeAndWait(() -> {
            ((AbstractButton) find(pane, "All situations")).setSelected(true);
            ((JTextField) find(pane, JTextField.class)).setText(sound);
            ((JCheckBox) find(pane, JCheckBox.class)).setSelected(true);
        });
        return dialog;
    }

    /** Presses OK and answers Yes to the confirmation. */
    private static void confirm(final GlobalSoundOptionsDialog dialog) throws Exception {
        SwingUtilities.invokeLater(() -> dialog.editOK(null));
        final JOptionPane confirm = (JOptionPane) waitFor(() -> pane(null));
        SwingUtilities.invokeAndWait(() -> confirm.setValue(Integer.valueOf(JOptionPane.YES_OPTION)));
    }

    /** @return the option pane showing, with the message if one is given, or null */
    private static JOptionPane pane(Object message) {
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++) {
            JOptionPane c = windows[i].isShowing() ? (JOptionPane) find(windows[i], JOptionPane.class) : null;
            if (c != null && (message == null || message.equals(c.getMessage())))
                return c;
        }
        return null;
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
