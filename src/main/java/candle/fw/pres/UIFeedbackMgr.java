package candle.fw.pres;

import candle.fw.model.PBased;
import candle.fw.model.SystemStateMgr;
import candle.fw.util.CNPAppContext;
import candle.fw.util.CNPGlobalAppContext;
import candle.kjr.trace.Unit;
import candle.kjr.util.SingletonManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Window;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * UI Feedback utility.
 *
 */
public class UIFeedbackMgr
{
    //----- Trace Unit Definition -----
    static Unit unit = (Unit) null;

    /** Foreground busy state */
    private static final int FOREGROUND_BUSY = 0;

    /** Background busy state */
    private static final int BACKGROUND_BUSY = 1;

    /** Normal UI state - ie not busy cursor */
    private static final Cursor NORMAL_CURSOR = Cursor.getDefaultCursor();
    /**
     * Each static block runs right after the field above it, in textual order, so the cursor it
     * registers is never null. Only these initial instances are registered; cursors installed
     * later through the setters are not.
     */
    static
    {
        SingletonManager.add(NORMAL_CURSOR);
    }

    /** Cursor for foreground busy state */
    private static Cursor FOREGROUND_BUSY_CURSOR = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
    static
    {
        SingletonManager.add(FOREGROUND_BUSY_CURSOR);
    }

    /** Cursor for background busy state */
    private static Cursor BACKGROUND_BUSY_CURSOR = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
    /**
     * This starts as the same predefined wait cursor as the foreground one, but it is held in its
     * own field so each can be replaced independently.
     */
    static
    {
        SingletonManager.add(BACKGROUND_BUSY_CURSOR);
    }

    /**
     * Set the foreground busy state of the window (or applet) associated with a specified Context.
     *
     * @param aOrigin       caller description, used in console output
     * @param aContext      application context
     * @param aBusyState    true to set the UI to a busy state; otherwise false
     *
     * @see #setForegroundBusy
     * @see #setBackgroundBusy
     */
    static void setCNPWindowBusy(String aOrigin, CNPAppContext aContext, boolean aBusyState)
    {
        if (aContext != null)
        {
            // Console output is written only when system output is enabled globally.
            if (CNPGlobalAppContext.systemOutEnabled())
            {
                if (aBusyState == true)
                    System.out.println("CNPWindow SetBusy. " +aOrigin+ " " + aContext.getAppletID());
                else
                    System.out.println("CNPWindow SetNotBusy. " +aOrigin+ " " + aContext.getAppletID());
            }

            Container comp = null;
            // Browser clients mark the applet busy, and other clients use the window of the
            // context's frame adapter. If neither yields a container, nothing changes.
            if (CNPGlobalAppContext.isURLEnabledBrowserClient() == true)
            {
                // this is a browser client
                comp = aContext.getApplet();
            }
            else
            {
                WindowAdapter wa = CNPClientMgr.getFrameAdapter(aContext);
                if (wa != null)
                    comp = wa.getWindow();
            }

            // aWindow and aUpdateFlag are both false, so only this container and its children
            // change and the baseline in SystemStateMgr is left as it is.
            if (comp != null)
                setForegroundBusy(comp, aBusyState, false, false);
        }
    }

    /**
     * Set the Foreground busy property of the GUI.
     *
     * <p>This API will set the busy cursor on this component and its children.
     *
     * @param aComp       specified component
     * @param aBusyState  true to set the UI to a busy state; otherwise false
     */
    public static void setForegroundBusy(Component aComp, boolean aBusyState)
    {
        if (aComp != null)
        {
            // The short overloads always record the state in the baseline and affect only the
            // component and its children.
            setBusy(aComp, FOREGROUND_BUSY, aBusyState, false, true);
        }
    }

    /**
     * Set the Foreground busy property of the GUI.
     *
     * <p>This API will set the busy cursor on this component and its children.
     *
     * @param aComp       specified component
     * @param aBusyState  true to set the UI to a busy state; otherwise false
     * @param aWindow     if true, the UI is set to busy for the entire window.
     *                    otherwise just the component (and its children)
     */
    public static void setForegroundBusy(Component aComp, boolean aBusyState, boolean aWindow)
    {
        if (aComp != null)
        {
            setBusy(aComp, FOREGROUND_BUSY, aBusyState, aWindow, true);
        }
    }

    /**
     * Set the Foreground busy property of the GUI.
     *
     * <p>This API will set the busy cursor on this component and its children.
     *
     * @param aComp         specified component
     * @param aBusyState    true to set the UI to a busy state; otherwise false
     * @param aWindow       if true, the UI is set to busy for the entire window.
     *                      otherwise just the component (and its children)
     * @param aUpdateFlag   if true, then the state is stored into baseline
     *                      otherwise no state should be associated with the prior busy/not-busy.
     */
    public static void setForegroundBusy(Component aComp, boolean aBusyState, boolean aWindow, boolean aUpdateFlag)
    {
        if (aComp != null)
        {
            setBusy(aComp, FOREGROUND_BUSY, aBusyState, aWindow, aUpdateFlag);
        }
    }

    /**
     * Re-apply the Foreground busy property of the GUI.
     *
     * <p>This API will set the busy cursor on this component IF the baseline state
     * for the foreground is set to 'busy' otherwise it will set the normal cursor.
     * This API does not change the baseline.
     *
     * @param aComp     specified component
     * @param aWindow   if true, the UI is set as a busy state for the entire window.
     *                  otherwise just the component (and its children)
     */
    public static void refreshForegroundBusy(Component aComp, boolean aWindow)
    {
        if (aComp != null)
        {
            // The baseline is read and re-applied with aUpdateFlag false, so the stored state is
            // never changed here.
            if (SystemStateMgr.isForegroundBusy() == true)
            {
                setBusy(aComp, FOREGROUND_BUSY, true, aWindow, false);
            }
            else
            {
                setBusy(aComp, FOREGROUND_BUSY, false, aWindow, false);
            }
        }
    }

    /**
     * Set the Background busy property of the GUI.
     *
     * <p>This API will set the busy cursor on this component and its children.
     *
     * @param aComp         specified component
     * @param aBusyState    true to set the UI to a busy state; otherwise false
     */
    public static void setBackgroundBusy(Component aComp, boolean aBusyState)
    {
        if (aComp != null)
            setBusy(aComp, BACKGROUND_BUSY, aBusyState, false, true);
    }

    /**
     * Set the Background busy property of the GUI.
     *
     * <p>This API will set the busy cursor on this component and its children.
     *
     * @param aComp         specified component
     * @param aBusyState    true to set the UI to a busy state; otherwise false
     * @param aWindow       if true, the UI is set to busy for the entire window.
     *                      otherwise just the component (and its children)
     */
    public static void setBackgroundBusy(Component aComp, boolean aBusyState, boolean aWindow)
    {
        if (aComp != null)
            setBusy(aComp, BACKGROUND_BUSY, aBusyState, aWindow, true);
    }

    /**
     * Set the Background busy property of the GUI.
     *
     * <p>This API will set the busy cursor on this component and its children.
     *
     * @param aComp         specified component
     * @param aBusyState    true to set the UI to a busy state; otherwise false
     * @param aWindow       if true, the UI is set to busy for the entire window.
     *                      otherwise just the component (and its children)
     * @param aUpdateFlag   if true, then the state is stored into baseline
     */
    public static void setBackgroundBusy(Component aComp, boolean aBusyState, boolean aWindow, boolean aUpdateFlag)
    {
        if (aComp != null)
            setBusy(aComp, BACKGROUND_BUSY, aBusyState, aWindow, aUpdateFlag);
    }

    /**
     * Re-apply the Background busy property of the GUI.
     *
     * <p>This API will set the busy cursor on this component IF the baseline state
     * for the background is set to 'busy' otherwise it will set the normal cursor.
     * This API does not change the baseline.
     *
     * @param aComp     specified component
     * @param aWindow   if true, the UI is set as a busy state for the entire window.
     *                  otherwise just the component (and its children)
     */
    public static void refreshBackgroundBusy(Component aComp, boolean aWindow)
    {
        if (aComp != null)
        {
            // This works like refreshForegroundBusy, but against the background baseline.
            if (SystemStateMgr.isBackgroundBusy() == true)
                setBusy(aComp, BACKGROUND_BUSY, true, aWindow, false);
            else
                setBusy(aComp, BACKGROUND_BUSY, false, aWindow, false);
        }
    }

    /**
     * Set the Foreground busy cursor image.
     *
     * <p>This API will set the busy cursor image to be used by the UI.
     *
     * @param aCursor   a specialize cursor for use in the UI; null restores the wait cursor
     *
     * @return previous busy cursor
     */
    public static Cursor setForegroundBusyCursor(Cursor aCursor)
    {
        Cursor ret = null;
        // apply synchronization on the base component
        Cursor lockObj = Cursor.getDefaultCursor();
        if (lockObj == null)
            return null;

        // The default cursor serves as the monitor, the same one setBusy locks. The previous
        // cursor is returned, and null restores the predefined wait cursor. Components already
        // showing the old cursor keep it until the next setBusy call.
        synchronized(lockObj)
        {
            ret = FOREGROUND_BUSY_CURSOR;
            if (aCursor == null)
                FOREGROUND_BUSY_CURSOR = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
            else
                FOREGROUND_BUSY_CURSOR = aCursor;
        }
        return ret;
    }

    /**
     * Set the Background busy cursor image.
     *
     * <p>This API will set the busy cursor image to be used by the UI.
     *
     * @param aCursor   a specialize cursor for use in the UI; null restores the wait cursor
     *
     * @return previous busy cursor
     */
    public static Cursor setBackgroundBusyCursor(Cursor aCursor)
    {
        Cursor ret = null;
        // apply synchronization on the base component
        Cursor lockObj = Cursor.getDefaultCursor();
        if (lockObj == null)
            return null;

        // The locking and return rules are the same as in setForegroundBusyCursor.
        synchronized(lockObj)
        {
            ret = BACKGROUND_BUSY_CURSOR;
            if (aCursor == null)
                BACKGROUND_BUSY_CURSOR = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
            else
                BACKGROUND_BUSY_CURSOR = aCursor;
        }
        return ret;
    }

    /**
     * Report a system alert to the workplace as its server status.
     *
     * @param aState system state value
     * @param aProperties Property list supplying necessary parameters to display the message.
     *
     * @return false if the thread is interrupted, the client is terminated or a
     *         workspace switch is in progress; otherwise true
     */
    public static boolean presentSystemAlert(final int aState, final PBased aProperties)
    {
        // Each early return reports false without queuing anything.
        if (Thread.currentThread().isInterrupted() == true)
            return false;

        if (CNPClientMgr.isTerminated())
            return false;

        if (CNPClientMgr.isWorkspaceSwitchInProgress())
            return false;

        Runnable thread = new Runnable()
        {
            public void run()
            {
                Workplace wrk = Workplace.getWorkplace();
                if (wrk != null)
                {
                    wrk.setServerStatus(aState, aProperties);
                }
            }
        };

        // Off the event dispatch thread, the update is queued and true is returned before it runs.
        // On that thread, the status is set immediately. Either way, nothing happens if no
        // Workplace exists when it runs.
        if (!SwingUtilities.isEventDispatchThread())
        {
            SwingUtilities.invokeLater(thread);
        }
        else
        {
            thread.run();
        }
        return true;
    }

    /**
     * Set the busy property of the GUI.
     *
     * <p>This API will set the busy or normal cursor on this component.
     *
     * @param aComp         specified component
     * @param aState        foreground/background key
     * @param aBusyState    true to set the UI to a busy state; otherwise false
     * @param aWindow       if true, the UI is set to busy for the entire window.
     *                      otherwise just the component (and its children)
     * @param aUpdateFlag   if false, no state should be associated with the prior busy/not-busy.
     */
    private static void setBusy(Component aComp, final int aState, boolean aBusyState, boolean aWindow, boolean aUpdateFlag)
    {
        if (aComp == null)
            return;
        // The current cursors are copied once, so a cursor swapped later takes effect on the next
        // call.
        final Cursor normalCursor = UIFeedbackMgr.NORMAL_CURSOR;
        final Cursor fgBusyCursor = UIFeedbackMgr.FOREGROUND_BUSY_CURSOR;
        final Cursor bkBusyCursor = UIFeedbackMgr.BACKGROUND_BUSY_CURSOR;

        // apply synchronization on the default cursor
        final Cursor lockCursor = Cursor.getDefaultCursor();
        // This serializes baseline writes and cursor selection across threads. The actual cursor
        // change may still be queued to the event thread by setCursor.
        synchronized(lockCursor)
        {
            switch (aState)
            {
              case FOREGROUND_BUSY:
                if (aUpdateFlag)
                {
                    // The write must come before the read-back below. If SystemStateMgr still
                    // reports busy after a clear, the busy cursor is left in place.
                    SystemStateMgr.setForegroundBusy(aBusyState);
                    // look at the foreground busy state on cursor
                    if (aBusyState == true)
                    {
                        setCursor(aComp, fgBusyCursor, aWindow);
                    }
                    else
                    {
                        // only reset once the baseline is no longer busy
                        if (SystemStateMgr.isForegroundBusy() == false)
                        {
                            setCursor(aComp, normalCursor, aWindow);
                        }
                    }
                }
                else
                {
                    // Without the update flag, the cursor follows aBusyState directly, and the
                    // baseline is neither written nor consulted.
                    if (aBusyState == true)
                    {
                        setCursor(aComp, fgBusyCursor, aWindow);
                    }
                    else
                    {
                        setCursor(aComp, normalCursor, aWindow);
                    }
                }
                break;

              case BACKGROUND_BUSY:
                if (aUpdateFlag)
                {
                    // The write must come before the read-back below, as in the foreground case.
                    SystemStateMgr.setBackgroundBusy(aBusyState);
                    // look at the Background busy state on cursor
                    if (aBusyState == true)
                    {
                        setCursor(aComp, bkBusyCursor, aWindow);
                    }
                    else
                    {
                        // only reset once the baseline is no longer busy
                        if (SystemStateMgr.isBackgroundBusy() == false)
                        {
                            setCursor(aComp, normalCursor, aWindow);
                        }
                    }
                }
                else
                {
                    if (aBusyState == true)
                    {
                        setCursor(aComp, bkBusyCursor, aWindow);
                    }
                    else
                    {
                        setCursor(aComp, normalCursor, aWindow);
                    }
                }
                break;

              // Unknown keys change nothing, including the baseline.
              default: // unknown state
                break;
            } // end of switch statement
        }
    }

    /**
     * Set the cursor for the input component.
     *
     * @param aComp     specified component
     * @param aCursor   set cursor to use
     * @param aWindow   if true, the UI is set to busy for the entire window.
     *                  otherwise just the component (and its children)
     */
    private static void setCursor(Component aComp, Cursor aCursor, boolean aWindow)
    {
        if (aComp == null)
            return;

        if (aWindow)
        {
            // get Window for this component
            Component window = aComp;
            // The loop climbs parents to the enclosing Window. A component not inside one falls
            // back to being set alone.
            while (window != null && !(window instanceof Window))
            {
                Container parent = window.getParent();
                window = ((parent != null) ? parent : null);
            }
            if (window == null)
            {
                // just set this component
                setCursor(aComp, aCursor);
            }
            else
            {
                // set cursor for the entire window
                setCursor(window, aCursor);
            }
        }
        else
        {
            // just set this component
            setCursor(aComp, aCursor);
        }
    }

    /**
     * Set the component cursor (but first be certain we are on the event dispatching thread,
     * unless this is a browser client).
     *
     * @param aComp     specified component
     * @param aCursor   set cursor to use
     */
    private static void setCursor(final Component aComp, final Cursor aCursor)
    {
        // Off the event thread, the change is queued with invokeLater and happens after this call
        // returns. Browser clients apply it on the calling thread instead.
        if (SwingUtilities.isEventDispatchThread() == false && CNPGlobalAppContext.isBrowserClient() == false)
        {
            // make sure we are running on the Swing thread
            Runnable swingCursor = new Runnable()
            {
                public void run()
                {
                    _setCursor(aComp, aCursor);
                }
            };

            // put worker on the Event queue
            SwingUtilities.invokeLater(swingCursor);
        }
        else
        {
            _setCursor(aComp, aCursor);
        }
    }

    /**
     * Set the component cursor.
     *
     * @param aComp     specified component
     * @param aCursor   set cursor to use
     *
     * @see #setCursor(Component, Cursor)
     */
    private static void _setCursor(Component aComp, Cursor aCursor)
    {
        if (aComp == null)
            return;

        // Containers go through the recursive walk so every descendant gets the cursor too.
        if (aComp instanceof Container)
        {
            setCursorOnChildren((Container)aComp, aCursor);
        }
        else
        {
            aComp.setCursor(aCursor);
        }
    }

    /**
     * Set the component cursor.
     *
     * <p>Recursive call if Container controls also have Container controls as components.
     *
     * @param aComp     specified component
     * @param aCursor   set cursor to use
     *
     * @see #setCursor(Component, Cursor)
     */
    private static void setCursorOnChildren(Container aComp, Cursor aCursor)
    {
        if (aComp == null)
            return;

        // The container is set before its children, depth first. Null child entries are skipped.
        aComp.setCursor(aCursor);

        Component[] components = aComp.getComponents();
        for (int i = 0; i < components.length; i++)
        {
            Component comp = components[i];
            if (comp != null)
                if (comp instanceof Container)
                {
                    Container con = (Container)comp;
                    setCursorOnChildren(con, aCursor);
                }
                else
                {
                    comp.setCursor(aCursor);
                }
        }
    }

    /**
     * Specifies if the input container represents part of a menubar.
     *
     * @return true if the container is part of the menubar; otherwise false.
     */
    private static boolean isMenuComponent(Container aComp)
    {
        boolean result = false;

        if (aComp instanceof JMenuBar)
            result = true;
        else if (aComp instanceof JMenu)
            result = true;
        else if (aComp instanceof JPopupMenu)
            result = true;
        else if (aComp instanceof JMenuItem)
            result = true;
        return result;
    }
}
