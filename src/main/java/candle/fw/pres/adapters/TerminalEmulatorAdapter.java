/*
 * Shows a 3270 terminal in a Swing pane and keeps the session's scripts as files. initialize reads
 * the view's settings from the state; activate or the Connect action calls connect, which may
 * first ask the user for a host and then starts a StartupThread, while connectToHost builds the
 * Session and Terminal, swaps it into the pane on the event thread and starts communication. The
 * fields running, connecting, mTerminal and mTerminalScript are shared by those threads, the tool
 * bar, the timers and the script methods, and updateToolbar reads them again on the event thread.
 * Scripts are UTF-8 text files that recordings, the scripts dialog and startPlayer read and write
 * through the TerminalScriptMgr methods.
 */
package candle.fw.pres.adapters;

import candle.fw.model.InvalidObjException;
import candle.fw.model.MutablePBased;
import candle.fw.model.PropertyContextPool;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.ActionAdapterEvent;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.Workspace;
import candle.fw.pres.dialogs.TerminalEmulatorDialog;
import candle.fw.pres.dialogs.TerminalScriptsDialog;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.TerminalBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;

import com.ibm.eNetwork.ECL.ECLErr;
import com.ibm.eNetwork.ECL.ECLPS;
import com.ibm.eNetwork.ECL.event.ECLPSEvent;
import com.ibm.eNetwork.ECL.event.ECLPSListener;
import com.ibm.eNetwork.beans.HOD.Session;
import com.ibm.eNetwork.beans.HOD.Terminal;
import com.ibm.eNetwork.beans.HOD.event.SendKeyEvent;
import com.ibm.eNetwork.beans.HOD.event.SendKeyListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * The terminal view: a 3270 session with the host, port and terminal type of its state
 * ("-5200", "-5201", "-5203"), connected when the view is activated ("-5210", default true) or
 * from its tool bar. Once connected it runs the startup script ("-5204"), then the
 * workspace-entry script ("-5205"), and the workspace-entry script each time the view is
 * activated again. It records and plays the named scripts of its terminal type, which are kept
 * as files "name.scr" in a folder per terminal type under ".kfw/scripts" in the user's home.
 */
public class TerminalEmulatorAdapter extends PresentationAdapter implements TerminalScriptMgr,
        TerminalScriptMonitor, TerminalScript.RuntimeListener {

    static Unit unit = null;
    static final Bundle resBundle = TerminalBundle.getBundle();

    /** Ids of the tool bar actions. */
    public interface Action {
        int CONNECT = 6100;
        int DISCONNECT = 6105;
        int SCRIPTS = 6110;
    }

    /**
     * The extension that scriptFile appends and that scripts() strips, so script names never carry
     * it.
     */
    private static final String SCRIPT_EXT = resBundle.getString("TRM404.scriptExt");

    // the connection and scripts, read by StartupThread
    boolean running = false;
    String host;
    int port;
    String terminalType;
    /**
     * Given to every played script by startPlayer; a recording uses the timeout passed to
     * startRecorder instead.
     */
    Integer defaultWaitTimeout = Integer.valueOf(TerminalScript.DEFAULT_TIMEOUT);
    String startupScriptName;
    String workspaceEntryScriptName;
    Workspace myWorkspace;
    Terminal mTerminal;
    TerminalScriptHOD mTerminalScript;

    private JPanel basePane;
    private ToolBarAdapter toolBar;
    private ActionAdapter connectAction, disconnectAction, scriptsAction;
    /**
     * Copied with toArray before each notification, so a listener can add or remove listeners
     * while being told.
     */
    private final Vector scriptListeners = new Vector();
    /**
     * Set by startRecorder and cleared once the stopped recording is stored; while it is non-null
     * a stop event saves a script.
     */
    private String recordedName;
    /**
     * Keeps a second StartupThread from starting while one is still connecting; connectToHost
     * clears it whether or not the session opened.
     */
    private boolean connecting = false;
    /**
     * Runs once; each key sent restarts it, so it measures the time since the last key rather than
     * since connecting.
     */
    private Timer idleTimer;

    /**
     * Builds the view's pane and reads its settings from the state.
     */
    public Object initialize(MutablePBased definition) throws InvalidObjException {
        if (definition != null)
            super.initialize(definition);
        basePane = new JPanel(new BorderLayout());
        basePane.setBorder(BorderFactory.createLoweredBevelBorder());
        basePane.setBackground(Color.black);
        readState();
        return this;
    }

    public Object getComponent() {
        return basePane;
    }

    /**
     * Takes the settings of the state and applies its style to the terminal; a session whose
     * host, port or terminal type changed connects again.
     */
    public void updateComponentFromState() {
        // Key of the current connection, compared after the re-read; for example "h:23:X" against
        // "h:992:X" differs and makes the session reconnect.
        String was = host + ":" + port + ":" + terminalType;
        String oldHost = host;
        int oldPort = port;
        String oldType = terminalType;
        readState();
        // An emptied host in the state keeps the previous host, port and type, so an existing
        // connection is not dropped or redirected to nothing.
        if (host.length() == 0 && oldHost != null && oldHost.length() != 0) {
            host = oldHost;
            port = oldPort;
            terminalType = oldType;
        }
        // Without a terminal the new settings are only kept; they take effect on the next connect.
        if (mTerminal != null) {
            applyStyle();
            if (!was.equals(host + ":" + port + ":" + terminalType)) {
                disconnect();
                connect();
            }
        }
    }

    /**
     * The host is trimmed, so a host of blanks counts as empty and makes connect ask the user; a
     * missing port gives 23.
     */
    private void readState() {
        MutablePBased state = getState();
        host = ((String) state.getProperty("-5200", "")).trim();
        port = ((Number) state.getProperty("-5201", Integer.valueOf(23))).intValue();
        terminalType = (String) state.getProperty("-5203", defaultTerminalType());
        startupScriptName = (String) state.getProperty("-5204", "");
        workspaceEntryScriptName = (String) state.getProperty("-5205", "");
    }

    private void applyStyle() {
        MutablePBased state = getState();
        // The size goes both into the Font and into setFontSize; a background is set only when
        // "-3002" is present, otherwise the terminal keeps its own.
        int size = ((Integer) state.getProperty("-5401", Integer.valueOf(12))).intValue();
        String name = (String) state.getProperty("-5400", KfwBundle.getBundle().getString("font0006"));
        int style = ((Integer) state.getProperty("-5402", Integer.valueOf(Font.PLAIN))).intValue();
        mTerminal.setFont(new Font(name, style, size));
        mTerminal.setFontSize(size);
        Integer bg = (Integer) state.getProperty("-3002");
        if (bg != null)
            mTerminal.setBackground(new Color(bg.intValue()));
        mTerminal.setKeypadVisible(((Boolean) state.getProperty("-5207", Boolean.FALSE)).booleanValue());
        mTerminal.setBlockCursor(((Boolean) state.getProperty("-5208", Boolean.FALSE)).booleanValue());
        mTerminal.setRulerVisible(((Boolean) state.getProperty("-5209", Boolean.FALSE)).booleanValue());
    }

    /** The terminal type a script gets when none is named. */
    private static String defaultTerminalType() {
        // Borrows TerminalScript's handling of a null type, so views and scripts agree on the
        // default terminal type.
        TerminalScript script = new TerminalScript();
        script.setScriptTerminalType(null);
        return script.getScriptTerminalType();
    }

    /**
     * Connects when the view is first activated and connects automatically; a connected view
     * runs its workspace-entry script.
     */
    public void activate() {
        super.activate();
        myWorkspace = getWorkspace();
        // A later activation runs the workspace-entry script (startPlayer refuses an empty name);
        // otherwise it connects unless "-5210" is false.
        if (running)
            startPlayer(workspaceEntryScriptName);
        else if (((Boolean) getState().getProperty("-5210", Boolean.TRUE)).booleanValue())
            connect();
        updateToolbar();
    }

    /**
     * Starts connecting on a thread of its own. Without a host, the user is asked for the host,
     * port and terminal type first; cancelling leaves the view unconnected.
     */
    public void connect() {
        // Repeated clicks or activations while a session runs or starts create no second thread.
        if (running || connecting)
            return;
        if (host.length() == 0) {
            TerminalEmulatorDialog dlg = new TerminalEmulatorDialog(basePane);
            dlg.renderComponent();
            // A null or empty host, or the placeholder text of resource "TRM027", counts as a
            // cancel and leaves the host empty.
            if (dlg.getHost() == null || dlg.getHost().length() == 0
                    || dlg.getHost().equals(resBundle.getString("TRM027")))
                return;
            // The dialog's values replace only the fields, not the state, so later comparisons in
            // updateComponentFromState start from them.
            host = dlg.getHost();
            port = dlg.getPort().intValue();
            terminalType = dlg.getTerminalType();
        }
        // Set before the thread starts so that a call arriving during startup returns at once.
        connecting = true;
        new StartupThread(this, this).start();
    }

    /**
     * Makes a session with the host and shows its terminal in the view.
     *
     * @return true when the session is connected
     */
    boolean connectToHost(String host, int port, String terminalType) {
        try {
            return openSession(host, port, terminalType);
        }
        finally {
            // In finally so that an exception while building the session still clears the flag and
            // allows another try.
            connecting = false;
        }
    }

    private boolean openSession(String host, int port, String terminalType) {
        Properties props = new Properties();
        props.put(Session.HOST, host);
        props.put(Session.PORT, String.valueOf(port));
        props.put(Session.SCREEN_SIZE, terminalType);
        // The old terminal is kept for removal from the pane; mTerminal is replaced first so that
        // applyStyle styles the new one.
        final Terminal old = mTerminal;
        final Terminal terminal = new Terminal(new Session(props));
        mTerminal = terminal;
        applyStyle();
        terminal.addSendKeyListener(new SendKeyListener() {
            public void sendKeys(SendKeyEvent e) {
                if (idleTimer != null)
                    idleTimer.restart();
            }
        });
        // A stop of the presentation space clears running and refreshes the tool bar, so a session
        // ended by the host enables Connect again.
        terminal.getECLSession().GetPS().RegisterPSEvent(new ECLPSListener() {
            public void PSNotifyEvent(ECLPSEvent e) {
            }

            public void PSNotifyStop(ECLPS ps, int reason) {
                running = false;
                updateToolbar();
            }

            public void PSNotifyError(ECLPS ps, ECLErr err) {
            }
        }, 1);
        // The pane is changed on the event thread since this may run on the startup thread; the
        // captured old and terminal keep it independent of later changes to mTerminal.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (old != null)
                    basePane.remove(old);
                basePane.add(terminal, BorderLayout.CENTER);
                basePane.revalidate();
                basePane.repaint();
            }
        });
        terminal.startCommunication();
        // The idle timer is armed only when communication started, and the same flag is the
        // result.
        boolean started = terminal.getECLSession().IsCommStarted();
        startIdleTimer(started);
        return started;
    }

    /** With "-5211" 3, the session is disconnected after "-5213" idle minutes. */
    private void startIdleTimer(boolean started) {
        MutablePBased state = getState();
        // With the defaults, mode 1 and 15 minutes, no timer is made; with mode 3 and 15 minutes
        // the delay is 15 × 60000 = 900000 ms.
        long minutes = ((Long) state.getProperty("-5213", Long.valueOf(15))).longValue();
        if (started && ((Integer) state.getProperty("-5211", Integer.valueOf(1))).intValue() == 3 && minutes > 0) {
            idleTimer = new Timer((int) (minutes * 60000), e -> disconnect());
            idleTimer.setRepeats(false);
            idleTimer.start();
        }
    }

    /** Stops any script and disconnects the session. */
    public void disconnect() {
        // Scripts are stopped before the session closes; the timer is dropped so a later key no
        // longer restarts it.
        stopPlayer();
        stopRecorder();
        if (idleTimer != null) {
            idleTimer.stop();
            idleTimer = null;
        }
        if (mTerminalScript != null)
            mTerminalScript.Disconnect();
        // Cleared even without a script adapter, so the tool bar always offers Connect after this.
        running = false;
        updateToolbar();
    }

    /** Builds the tool bar: connect, disconnect and the scripts dialog. */
    public ToolBarAdapter buildToolBar() {
        // All three actions are created together here, which lets updateToolbar test only
        // connectAction.
        toolBar = new ToolBarAdapter(getAppContext());
        connectAction = new ActionAdapter(this, Action.CONNECT, resBundle.getString("TRM005"),
                new ImageIcon(resBundle.getImage("TRM005")));
        disconnectAction = new ActionAdapter(this, Action.DISCONNECT, resBundle.getString("TRM006"),
                new ImageIcon(resBundle.getImage("TRM006")));
        scriptsAction = new ActionAdapter(this, Action.SCRIPTS, resBundle.getString("TRM200"),
                new ImageIcon(resBundle.getImage("TRM112")));
        toolBar.addAction(connectAction);
        toolBar.addAction(disconnectAction);
        toolBar.addSeparator();
        toolBar.addAction(scriptsAction);
        updateToolbar();
        return toolBar;
    }

    /** Enables the tool bar's actions that apply to the state of the session and its scripts. */
    void updateToolbar() {
        // Posted to the event thread because the session listener, the idle timer and the startup
        // thread call this; before buildToolBar the actions are null and nothing happens.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (connectAction != null) {
                    connectAction.setEnabled(!running);
                    disconnectAction.setEnabled(running);
                    scriptsAction.setEnabled(mTerminalScript != null);
                }
            }
        });
    }

    public void actionPerformed(ActionAdapterEvent e) {
        switch (e.getAction()) {
        case Action.CONNECT:
            connect();
            break;
        case Action.DISCONNECT:
            disconnect();
            break;
        case Action.SCRIPTS:
            new TerminalScriptsDialog(basePane, this).renderComponent();
            break;
        default:
            // Ids other than the three tool bar actions go to PresentationAdapter.
            super.actionPerformed(e);
        }
    }

    /** @return the names of the monospaced fonts, which the terminal can show */
    public String[] getFontList() {
        Vector names = new Vector();
        String[] families = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        // A 1×1 image only supplies a Graphics for measuring fonts without an on-screen component.
        java.awt.Graphics g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics();
        for (int i = 0; i < families.length; i++) {
            java.awt.FontMetrics fm = g.getFontMetrics(new Font(families[i], Font.PLAIN, 12));
            // A family counts as monospaced when 'i' and 'W' are equally wide at 12 point plain; a
            // font whose 'i' is narrower is left out.
            if (fm.charWidth('i') == fm.charWidth('W'))
                names.addElement(families[i]);
        }
        g.dispose();
        return (String[]) names.toArray(new String[names.size()]);
    }

    public void cleanup() {
        // Disconnects first, while the script adapter is still set, so running scripts stop and
        // the session closes before the references are dropped.
        disconnect();
        scriptListeners.removeAllElements();
        if (toolBar != null) {
            connectAction.cleanup();
            disconnectAction.cleanup();
            scriptsAction.cleanup();
            toolBar.cleanup();
            toolBar = null;
        }
        super.cleanup();
        mTerminal = null;
        mTerminalScript = null;
        myWorkspace = null;
    }

    //-- TerminalScriptMonitor ---------------------------------------------

    public boolean checkAbort() {
        // With no script adapter a script is told to abort.
        return mTerminalScript == null || mTerminalScript.checkAbort();
    }

    public Container contentPane() {
        return basePane;
    }

    /** @return the value of the symbol in the workspace's model context, or null */
    public Object getSymbolValue(String symbol) {
        // myWorkspace is set on activation; before that the current workspace is asked, and a
        // missing workspace or context gives null.
        Workspace ws = myWorkspace != null ? myWorkspace : getWorkspace();
        PropertyContextPool pool = ws == null ? null : ws.getModelContext();
        return pool == null ? null : pool.getProperty(symbol);
    }

    public void hide() {
        setTerminalVisible(false);
    }

    public void show() {
        setTerminalVisible(true);
    }

    private void setTerminalVisible(final boolean visible) {
        final Terminal terminal = mTerminal;
        // The terminal is captured and changed on the event thread, so a later replacement of
        // mTerminal does not affect this call.
        if (terminal != null)
            SwingUtilities.invokeLater(() -> terminal.setVisible(visible));
    }

    public TerminalInterface getTerminalAdapter() {
        return mTerminalScript;
    }

    //-- TerminalScript.RuntimeListener ---------------------------------------

    /**
     * A stopped recording is stored as a script of the name it was started with; then the
     * listeners are told and the tool bar updated.
     */
    public void scriptStateEvent(TerminalScript.StateEvent se) {
        // Only a stop that ends a recording saves; a stopped playback has no recordedName, and
        // clearing it before putScript keeps a second stop event from saving again.
        if (se.getState() == TerminalScript.STATE_STOPPED && recordedName != null) {
            TerminalScript script = new TerminalScript();
            script.setName(recordedName);
            script.setText(mTerminalScript.getText());
            script.setScriptTerminalType(terminalType);
            recordedName = null;
            putScript(script);
        }
        Object[] listeners = scriptListeners.toArray();
        for (int i = 0; i < listeners.length; i++)
            ((TerminalScript.RuntimeListener) listeners[i]).scriptStateEvent(se);
        updateToolbar();
    }

    public void scriptPromptEvent(TerminalScript.StateEvent se) {
    }

    public void scriptMsgEvent(TerminalScript.StateEvent se) {
    }

    //-- TerminalScriptMgr -----------------------------------------------------

    public String getActiveTerminalType() {
        return terminalType;
    }

    public String getStartupScript() {
        return startupScriptName;
    }

    public void setStartupScript(String name) {
        // A null name is kept as "", so getStartupScript and startPlayer see no startup script
        // rather than null.
        startupScriptName = name == null ? "" : name;
        getState().putProperty("-5204", startupScriptName);
    }

    /** @return the folder of the scripts of a terminal type */
    private static File scriptFolder(String type) {
        // For type T this is the folder scripts/T under .kfw in the user's home.
        return new File(new File(new File(System.getProperty("user.home"), ".kfw"), "scripts"), type);
    }

    private File scriptFile(String name, String type) {
        return new File(scriptFolder(type), name + SCRIPT_EXT);
    }

    public Enumeration scripts() {
        Vector names = new Vector();
        // list gives null for a missing folder, which the loop condition turns into an empty
        // enumeration; a file such as "logon" plus the extension gives the name "logon".
        String[] files = scriptFolder(terminalType).list();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].endsWith(SCRIPT_EXT))
                names.addElement(files[i].substring(0, files[i].length() - SCRIPT_EXT.length()));
        }
        return names.elements();
    }

    public TerminalScript getScript(String name) {
        // Looks only in the active terminal type's folder; a missing file or a read error gives
        // null, which startPlayer treats as no such script.
        File file = scriptFile(name, terminalType);
        if (!file.isFile())
            return null;
        try {
            TerminalScript script = new TerminalScript();
            script.setName(name);
            script.setText(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            script.setScriptTerminalType(terminalType);
            return script;
        }
        catch (IOException e) {
            return null;
        }
    }

    /** Stores the script under its terminal type, the active one when it names none. */
    public void putScript(TerminalScript script) {
        // A script without a type goes under the active type; the folder is made on demand, null
        // text is written as an empty file, and a file of the same name is overwritten.
        if (script.getScriptTerminalType() == null)
            script.setScriptTerminalType(terminalType);
        File file = scriptFile(script.getName(), script.getScriptTerminalType());
        try {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), (script.getText() == null ? "" : script.getText()).getBytes(StandardCharsets.UTF_8));
        }
        catch (final IOException e) {
            // A write error is shown to the user on the event thread instead of being thrown to
            // the caller.
            SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(basePane, String.valueOf(e.getLocalizedMessage()),
                    resBundle.getString("TRM200"), JOptionPane.ERROR_MESSAGE));
        }
    }

    public void removeScript(String name) {
        // The result of delete is ignored, so removing a script that does not exist does nothing.
        scriptFile(name, terminalType).delete();
    }

    public void addScriptListener(TerminalScript.RuntimeListener listener) {
        scriptListeners.addElement(listener);
    }

    public void removeScriptListener(TerminalScript.RuntimeListener listener) {
        scriptListeners.removeElement(listener);
    }

    /** Runs the script of the name; false without a terminal, while busy, or for no such script. */
    public boolean startPlayer(String name) {
        // The single script adapter receives the script's text, so only one script plays or
        // records at a time.
        if (name == null || name.length() == 0 || mTerminalScript == null || isPlayerActive() || isRecorderActive())
            return false;
        TerminalScript script = getScript(name);
        if (script == null)
            return false;
        mTerminalScript.setName(name);
        mTerminalScript.setText(script.getText());
        mTerminalScript.setDefaultTimeout(defaultWaitTimeout.intValue());
        mTerminalScript.play();
        updateToolbar();
        return true;
    }

    public void stopPlayer() {
        if (isPlayerActive())
            mTerminalScript.stop();
    }

    public boolean isPlayerActive() {
        return mTerminalScript != null && mTerminalScript.getState() == TerminalScript.STATE_PLAYING;
    }

    /** Records into a script of the name; false unless connected and idle. */
    public boolean startRecorder(String name, int timeout) {
        // Unlike playback, recording also needs a running session.
        if (!running || mTerminalScript == null || isPlayerActive() || isRecorderActive())
            return false;
        recordedName = name;
        mTerminalScript.setDefaultTimeout(timeout);
        mTerminalScript.record();
        updateToolbar();
        return true;
    }

    public boolean stopRecorder() {
        // Returns false when no recording is in progress.
        if (!isRecorderActive())
            return false;
        mTerminalScript.stop();
        return true;
    }

    public boolean isRecorderActive() {
        return mTerminalScript != null && mTerminalScript.getState() == TerminalScript.STATE_RECORDING;
    }
}
