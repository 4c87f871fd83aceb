/*
 * Provides the top-level frame for one Workspace, built through make, which constructs it, adds
 * the menu bar, tool bar and status-bar areas, and records it in a static list of open frames.
 * cleanup undoes this: it cleans up the workspace, removes the frame from the list and stops the
 * clock timer. The status bar carries a clock label that a Swing Timer refreshes, a server-state
 * label and, on request, a toggle button that restores the navigator. Server-state changes may
 * arrive on any thread and are moved onto the event dispatch thread. Static methods expose the
 * list of frames to other code.
 */
package candle.fw.pres.adapters;

import candle.fw.FW_Utility;
import candle.fw.model.PBasedList;
import candle.fw.model.SystemStateMgr;
import candle.fw.pres.ActionListDefinition;
import candle.fw.pres.Adapter;
import candle.fw.pres.MenuBarAdapter;
import candle.fw.pres.MenuDefinition;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.ResImage;
import candle.fw.pres.ResString;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.Workspace;
import candle.fw.resources.KfwBundle;
import candle.fw.util.CNPAppContext;
import candle.fw.util.CNPGlobalAppContext;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.StatusBar;
import candle.kjr.trace.Unit;
import candle.kjr.util.SingletonManager;

import com.objectspace.jgl.predicates.IdenticalTo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JLabel;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class WorkspaceFrame extends FrameAdapter {
    static Unit unit = null;
    private final static Bundle bundle = KfwBundle.getBundle();
    /**
     * Created lazily by the first addWorkspaceFrame and registered with SingletonManager; until
     * then the static getters return 0 or null.
     */
    private static PBasedList workspaceframeList = null;

    //
    // Constructors
    //
    public static WorkspaceFrame make(Workspace w) {
        WorkspaceFrame retval = null;
        if(w == null) {
            throw new NullPointerException();
        }

        retval = new WorkspaceFrame(w.getAppContext());
        retval.initialize(w);
        WorkspaceFrame.addWorkspaceFrame(retval);

        return retval;
    }


    public WorkspaceFrame(CNPAppContext appContext) {
        super(appContext);
    }


    //
    // Overridden methods
    //

    public void addComponent(Adapter c) {
        Component component = null;
        PresentationAdapter panel = null;
        if(clientPane != null) {
            panel = (PresentationAdapter)c;
            component = (Component)panel.getLayoutComponent();
            if(component != null) {
                clientPane.add(component, BorderLayout.CENTER);
            }
        }
    }


    public void removeComponent(Adapter c) {
        Component component = null;
        if(clientPane != null) {
            component = (Component)c.getLayoutComponent();
            if(component != null) {
                clientPane.remove(component);
            }
        }
    }


    /**
     * Stopping the timer keeps it from firing updateHubTimeDate for a frame that is being torn
     * down.
     */
    public void cleanup() {
        Workspace workspace = null;

        if((workspace = getWorkspace()) != null) {
            workspace.cleanup(true);
        }

        WorkspaceFrame.removeWorkspaceFrame(this);

        if (hubTimeTimer != null) {
            hubTimeTimer.stop();
        }

        super.cleanup();
    }


    //
    //  Local nonoverrides
    //

    //
    //  Only used by make()
    //

    private void initialize(Workspace w) {
        setWorkspace(w);

        
        try {
            // Build menu bar
            MenuBarAdapter mb;
           

            // Outside the URL-enabled browser client, true is always passed to setMenuBar; inside
            // it, the value depends on the applet's content pane.
            boolean mrf = true;
            if (CNPGlobalAppContext.isURLEnabledBrowserClient()) {
                Container cont = ((JApplet)appContext.getApplet()).getContentPane();
                mrf = isSameContentPane(cont);
            }
         

            // Null when the workspace has no menu definition, and likewise for the tool bar below.
            mb = createMenuBar(w);
          
            setMenuBar(mb, mrf);

            // Build tool bar
            ToolBarAdapter tb;
            tb = createToolBar(w);
           
            setToolBar(tb, true);

            createDateTimeArea();
            createServerStatusArea();

        }
        catch(Exception e) {

        }
    }


    //
    // Local methods
    //
    private MenuBarAdapter createMenuBar(Workspace w) {
        MenuBarAdapter mb = null;
        MenuDefinition md;

        md = w.getMenuBarDefinition();

        if(md != null) {
            mb = MenuBarAdapter.make(w.getActionDispatcher(), md);
        }

        return mb;
    }


    private ToolBarAdapter createToolBar(Workspace w) {
        ToolBarAdapter tb = null;
        ActionListDefinition pbl;

        pbl = w.getToolBarDefinition();

        if(pbl != null) {
            tb = ToolBarAdapter.make(w.getActionDispatcher(), pbl, getAppContext());
        }

        return tb;
    }


    /**
     * Runs at most once per frame because of the dateTimeArea check, and does nothing when there
     * is no status bar. The timer starts with a one-second delay, and its listener later moves it
     * to one-minute ticks.
     */
    public void createDateTimeArea() {

        StatusBar status = null;
        status = statusBar();
        if(status == null) {

            return;
        }

        if (dateTimeArea == null) {

            try {
                hubTimeListener = new TimerActionListener();
                // If this setup throws, hubTime stays null and updateHubTimeDate shows its
                // fallback text instead.
                hubTimeTimer = new javax.swing.Timer(1000, hubTimeListener); //will wake up every second and let TimerActionListener actionPerformed() be executed
                hubTimeTimer.start();
                hubCal = Calendar.getInstance();
                hubTime = new java.util.Date();

            } catch(Exception e) {
                // do nothing
            }

            dateTimeArea = new JLabel();

            ImageIcon ic = new ImageIcon(ResImage.getImage("900SECS"));
            dateTimeArea.setIcon(ic);

            if(status.findComponent(dateTimeArea, 0) == null) {

                timeLabel = bundle.getString("KFWq0009");
                // The template text sets the preferred width from which the slot size is taken, so
                // the real date string fits once updateHubTimeDate replaces it.
                dateTimeArea.setText(timeLabel + "DAY, MM/DD/YYYY HH:MM PM");

                dateTimeArea.setToolTipText(bundle.getString("KFWq0010"));

                dateTimeArea.setFont(status.getFont()); // prevent font from being undefined
                Object statusBarSlot = status.addComponent(dateTimeArea, 0);
                status.setSlotSize(statusBarSlot, dateTimeArea.getPreferredSize(), 1);
                updateHubTimeDate();
            }
        }
        return;
    }


    /**
     * Displays local time minus the hub offset. Example: an offset of 30 gives 30000 ms, so the
     * label runs 30 seconds behind the local clock. hubCal is reset here as well, which keeps the
     * listener's second counting in step.
     */
    public void updateHubTimeDate() {
        String HubDay;
        int delta = 0;
     

        try
        {
            delta = CNPGlobalAppContext.getHUBDelta()* 1000; //converted to milliseconds
            java.util.Date local = new java.util.Date();
            hubTime.setTime(local.getTime() - delta);
            hubCal.setTime(hubTime);
        
            HubDay = FW_Utility.dFormatDOW.format(hubTime);
        
        }
        catch (Exception e)
        {
            // Reached when hubTime or the formatter is unavailable; the label still gets the
            // prefix and the fallback text.
            HubDay = bundle.getString("KFWz001800");
        }
        dateTimeArea.setText(timeLabel + HubDay);
        // The tooltip copies the whole label so it can still be read if the slot cuts the text
        // off.
        dateTimeArea.setToolTipText(dateTimeArea.getText());

    }

    /**
     * Starts in second mode: each tick advances hubCal by one second and redraws. When the seconds
     * wrap (59 to 0), the delay is raised to 60000, so the clock then refreshes once a minute,
     * which is aligned to the minute boundary.
     */
    private class TimerActionListener implements java.awt.event.ActionListener
    {
        private int secDelay = 1000;
        private int minDelay = 60000;
        private long oldSec = 0;
        private long newSec = 0;

        public void actionPerformed (java.awt.event.ActionEvent ev) {

                if(hubTimeTimer.getDelay() == secDelay)
                {
                    if(hubCal != null)
                    {
                        oldSec = hubCal.get(Calendar.SECOND);
                        hubCal.add(Calendar.SECOND,1);
                        newSec = hubCal.get(Calendar.SECOND);

                        if(newSec < oldSec )//rolled over
                        {
                            hubTimeTimer.setDelay(minDelay); //every minute
                        } 
                        updateHubTimeDate(); //update every second
                    }
                }

                if(hubTimeTimer.getDelay() == minDelay) //you're already on minute mode
                {
                    updateHubTimeDate(); //update every minute
                }
            } //end actionperformed
    }


    /**
     * Like the clock area, created once and only when a status bar exists. The 45-character
     * placeholder reserves the slot width before setServerStatusArea puts in the real text.
     */
    public void createServerStatusArea() {

        StatusBar status = null;
        status = statusBar();
        if(status == null) {

            return;
        }

        if(serverstatusArea == null) {
            serverstatusArea = new JLabel();

            serverstatusAreaIconGreen = new ImageIcon(ResImage.getImage("SVR_CONNECTED_20x20"));
            serverstatusAreaIconRed = new ImageIcon(ResImage.getImage("SVR_NOTRESPONDING_20x20"));

            serverstatusArea.setIcon(serverstatusAreaIconGreen);

            if(status.findComponent(serverstatusArea, 0) == null) {

                serverstatusArea.setText("123456789012345678901234567890123456789012345");

                
                serverstatusArea.setFont(status.getFont()); // prevent font from being undefined
                Object statusBarSlot = status.addComponent(serverstatusArea, 0);
                status.setSlotSize(statusBarSlot, serverstatusArea.getPreferredSize(), 1);
                setServerStatusArea(SystemStateMgr.getServerState());

            }
        }
        return;
    }


    public boolean isRestoreButtonVisible() {
        boolean retval = false;

        if (this.restoreButtonArea != null) {
            retval = true;
        }

        return retval;
    }


    /**
     * The field is cleared only when the button is actually found in slot group 1, so
     * createRestoreButtonArea rebuilds it only after a successful removal.
     */
    public void removeRestoreButtonArea() {
        Object remove = null;
        Dimension size = null;

        if (this.restoreButtonArea == null) {
            return;
        }

        StatusBar status = null;
        status = this.statusBar();

        if (status == null) {
            return;
        }

        remove = status.findComponent(restoreButtonArea, 1);
        size = this.restoreButtonArea.getPreferredSize();
        if (remove != null) {
            status.removeComponent(this.restoreButtonArea, 1);
            status.setSlotSize(remove, size, 0);

            this.restoreButtonArea = null;
        }
    }


    /**
     * Gives toggle buttons a flat look: the border appears only while the pointer is over an
     * unselected button. The event source must be a JToggleButton.
     */
    private static class ToolButtonMouseListener extends MouseAdapter {
        public void mouseEntered(MouseEvent event) {
            JToggleButton button = (JToggleButton)event.getSource();
 
            if (!button.isSelected() && !button.isBorderPainted()) {
                button.setBorderPainted(true);
 
                button.repaint();
            }
        }
 
        public void mouseExited(MouseEvent event) {
            JToggleButton button = (JToggleButton)event.getSource();
 
            if (!button.isSelected() && button.isBorderPainted()) {
                button.setBorderPainted(false);
 
                button.repaint();
            }
        }
    }


    /**
     * Creates the button once and adds it to slot group 1. Clicking it shows the busy indicator
     * while the navigator is restored and the workspace is marked as changed.
     */
    public void createRestoreButtonArea() {

        StatusBar status = null;
        status = statusBar();
        if(status == null) {
            return;
        }

        if (restoreButtonArea == null) {
            final Bundle b = KfwBundle.getBundle();

            ActionListener myActionListener = new java.awt.event.ActionListener () {
                public void actionPerformed (java.awt.event.ActionEvent ev) {  
                    UIFeedbackMgr.setForegroundBusy((Component)getComponent(), true, true);
                    Workspace workspace = getWorkspace();
                    restoreButtonArea.setBorderPainted(true);

                    if (workspace != null) {
                        workspace.restoreNavigator();
                        workspace.setWorkspaceChanged(true);
                    }

                    UIFeedbackMgr.setForegroundBusy((Component)getComponent(), false, true);
                }
            };

            restoreButtonArea = new RestoreNavigatorButton(this, new ImageIcon(b.getImage("NAVIGATOR_ON_STATUSBAR")));

            // The button's label is taken from the navigator's current context; if that property
            // is null, the button shows only its icon.
            String name = (String)workspace.getNavigator().getCurrentContext().getProperty("-1022");

            if (name != null) {
                restoreButtonArea.setFont(status.getFont());
                restoreButtonArea.setText(name);
            }

            // Create a toggle button that looks like a real
            // button on mouseover
            restoreButtonArea.setBorderPainted(false);
            restoreButtonArea.addActionListener(myActionListener);

            ToolButtonMouseListener aMouseListener = new ToolButtonMouseListener();
            restoreButtonArea.addMouseListener(aMouseListener);
            restoreButtonArea.setFocusPainted(false);
            restoreButtonArea.setEnabled(true);

            // The same size is used for preferred, minimum and maximum, fixing the height at 14
            // pixels whatever the layout offers.
            Dimension sizeDim = new Dimension(restoreButtonArea.getPreferredSize().width, 14);
            restoreButtonArea.setPreferredSize(sizeDim);
            restoreButtonArea.setMaximumSize(sizeDim);
            restoreButtonArea.setMinimumSize(sizeDim);
            FW_Utility.initializeToolTipDefaults();
            restoreButtonArea.setToolTipText(b.getString("KFWz001601"));

            if(status.findComponent(restoreButtonArea, 1) == null) {
                Object statusBarSlot = status.addComponent(restoreButtonArea, 1, 1);
                status.setSlotSize(statusBarSlot, restoreButtonArea.getPreferredSize(), 0);
            }
        }
        return;
    }
 

    //  Updates the server status area, on the event dispatch thread
    
    public void setServerStatusArea(int theState) {

        if(!SwingUtilities.isEventDispatchThread()) {

            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    _setServerStatusArea(theState);
                }
            });
        } else {

            _setServerStatusArea(theState);
        }
    }


    //  method to change server status in frame status bar
    //  leaves icon and text unchanged for an unknown state

    public void _setServerStatusArea(int state) {
        StatusBar status = null;

        if (serverstatusArea == null) {
            // create serverstatusArea if it does not exist
            createServerStatusArea();
        }

        status = statusBar();

        if(status == null) {
            return;
        }


        Bundle b = KfwBundle.getBundle();

        switch (state) {
            case 0:
                serverstatusArea.setIcon(serverstatusAreaIconGreen);
                serverstatusArea.setText(b.getString("KFWp0005") + " ");
                serverstatusArea.setToolTipText(b.getString("KFWp0007"));
                break;

            case 1:
                serverstatusArea.setIcon(serverstatusAreaIconRed);
                serverstatusArea.setText(b.getString("ERROR_ID_LOST_CMS_SHORT") + " ");
                serverstatusArea.setToolTipText(b.getString("KFWp0008a"));
                break;

            case 2:
                serverstatusArea.setIcon(serverstatusAreaIconRed);
                serverstatusArea.setText(b.getString("KFWp0006") + " ");
                serverstatusArea.setToolTipText(b.getString("KFWp0008"));
                break;

            case 3:
                serverstatusArea.setIcon(serverstatusAreaIconRed);
                serverstatusArea.setText(ResString.getString("USERID_AUTH_FAILED") + " ");
                serverstatusArea.setToolTipText(" ");
                break;

            default:
                break;
        }

        status.addComponent(serverstatusArea, 0);

        return;
    }


    public static int getWorkspaceFrameListSize() {
        int size = 0;

        if (workspaceframeList != null) {
            size = workspaceframeList.size();
        }

        return size;
    }


    /**
     * Returns null, not an empty enumeration, before any frame has been added.
     */
    public static Enumeration getWorkspaceFrames() {
        Enumeration frames = null;

        if (workspaceframeList != null) {
            frames = workspaceframeList.elements();
        }

        return frames;
    }


    /**
     * front and back give the first and last frames in the list order, or null before the list
     * exists.
     */
    public static WorkspaceFrame getFirstWorkspaceFrame() {
        WorkspaceFrame wf = null;

        if (workspaceframeList != null) {
            wf = (WorkspaceFrame)workspaceframeList.front();
        }

        return wf;
    }


    public static WorkspaceFrame getLastWorkspaceFrame() {
        WorkspaceFrame wf = null;

        if (workspaceframeList != null) {
            wf = (WorkspaceFrame)workspaceframeList.back();
        }

        return wf;
    }


    public static void addWorkspaceFrame(WorkspaceFrame wf) {
        if(workspaceframeList == null) {
            workspaceframeList = new PBasedList();
            SingletonManager.add(workspaceframeList);
        }

        // Duplicates are checked by identity, so the same frame is listed only once even if it is
        // added twice.
        if(!workspaceframeList.contains(wf, new IdenticalTo())) {
            workspaceframeList.add(wf);
        }
    }


    public static void removeWorkspaceFrame(WorkspaceFrame wf) {
        if(workspaceframeList != null) {
            workspaceframeList.remove(wf);
        }
    }


    /**
     * Fixes the tooltip at an offset of (-5, -30) from the button's corner, which places it above
     * and slightly to the left.
     */
    private static class RestoreNavigatorButton extends JToggleButton {
        private final WorkspaceFrame owner;

        RestoreNavigatorButton(WorkspaceFrame wsf) {
            super();
            owner = wsf;
        }

        RestoreNavigatorButton(WorkspaceFrame wsf, Icon icon) {
            super(icon);
            owner = wsf;
        }

        public Point getToolTipLocation(MouseEvent event) {
            return new Point(-5,-30);
       }
   }


    //
    //  Fields
    //
    private transient JLabel serverstatusArea = null;
    private transient JLabel dateTimeArea = null;

    private transient ImageIcon serverstatusAreaIconGreen = null;
    private transient ImageIcon serverstatusAreaIconRed = null;
    private transient JToggleButton restoreButtonArea = null;
    private transient ImageIcon restoreButtonAreaIcon = null;


    /**
     * The listener switches its delay to one minute after the first time the seconds wrap.
     */
    private javax.swing.Timer hubTimeTimer = null; //the timer that activates hubTimeListener every second

    private TimerActionListener hubTimeListener = null;
    private String timeLabel = null; 

    /**
     * hubCal and hubTime are created together with the timer and hold the time last shown, already
     * shifted by the hub offset.
     */
    private Calendar hubCal = null;

    private Date hubTime = null;
}
