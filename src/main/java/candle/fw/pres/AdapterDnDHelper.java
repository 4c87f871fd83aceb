package candle.fw.pres;

import candle.fw.FW_Utility;
import candle.fw.model.PBased;
import candle.fw.resources.KfwBundle;
import candle.fw.util.CNPGlobalAppContext;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 *  AdapterDnDHelper. This class provides a DnD helper with static
 *  TransferableObject for intra-JVM drag and drop of objects represented by two different Adapter instances.
 *  <P>
 *
 *  @see Adapter
 *  @see AdapterGraphic
 */
public abstract class AdapterDnDHelper implements DragGestureListener, DragSourceListener, DropTargetListener {
    /**
     * Default for missing action properties; 0 equals ACTION_NONE.
     */
    public static final Integer NO_ACTION = new Integer(0);

    private static Cursor CopyNoDropCursor = null;
    private static Cursor MoveNoDropCursor = null;
    private static Cursor LinkNoDropCursor = null;
    private static Cursor NoDropCursor = null;

    private static Cursor MultiObjectCopyDropCursor = null;
    private static Cursor MultiObjectCopyNoDropCursor = null;
    private static Cursor MultiObjectMoveDropCursor = null;
    private static Cursor MultiObjectMoveNoDropCursor = null;
    private static Cursor MultiObjectLinkDropCursor = null;
    private static Cursor MultiObjectLinkNoDropCursor = null;

    private static final int DEFAULT_SENSITIVITY = 7;
    private static int DragSensitivitySetting = DEFAULT_SENSITIVITY;

    static Unit unit = null;

    protected transient Adapter adapter;
    /**
     * One transferable is shared by every helper in the JVM, so only one drag is tracked at a
     * time; the target reads the source adapter from it.
     */
    protected static transient TransferableObject transferable;
    protected transient int currentUserAction;
    private JPopupMenu popup;
    /**
     * Static so the recognizer can flag a meta-button drag for whichever helper receives the drop;
     * drop() then shows a menu instead of acting, and cleanUp() resets it.
     */
    private static boolean popupTrigger;

    static {
        Bundle bundle = KfwBundle.getBundle();
        Point p = new Point(0, 0);
        CopyNoDropCursor = Toolkit.getDefaultToolkit().createCustomCursor(bundle.getImage("KFWe001"), p,
                "CopyNoDrop");
        MoveNoDropCursor = Toolkit.getDefaultToolkit().createCustomCursor(bundle.getImage("KFWe002"), p,
                "MoveNoDrop");
        LinkNoDropCursor = Toolkit.getDefaultToolkit().createCustomCursor(bundle.getImage("KFWe003"), p,
                "LinkNoDrop");
        // Unlike the other cursors, this one has a hotspot offset from the corner.
        NoDropCursor = Toolkit.getDefaultToolkit().createCustomCursor(bundle.getImage("KFWe004"),
                new Point(6, 2), "NoDrop");
        MultiObjectCopyDropCursor = Toolkit.getDefaultToolkit().createCustomCursor(bundle.getImage("KFWe005"),
                p, "MultiObjectCopyDrop");
        MultiObjectCopyNoDropCursor = Toolkit.getDefaultToolkit().createCustomCursor(bundle.getImage("KFWe006"),
                p, "MultiObjectCopyNoDrop");
        MultiObjectMoveDropCursor = Toolkit.getDefaultToolkit().createCustomCursor(bundle.getImage("KFWe007"),
                p, "MultiObjectMoveDrop");
        MultiObjectMoveNoDropCursor = Toolkit.getDefaultToolkit().createCustomCursor(bundle.getImage("KFWe008"),
                p, "MultiObjectMoveNoDrop");
        MultiObjectLinkDropCursor = Toolkit.getDefaultToolkit().createCustomCursor(bundle.getImage("KFWe009"),
                p, "MultiObjectLinkDrop");
        MultiObjectLinkNoDropCursor = Toolkit.getDefaultToolkit().createCustomCursor(bundle.getImage("KFWe010"),
                p, "MultiObjectLinkNoDrop");

        String argPtr = null;
        // Only a positive integer replaces the default of 7; zero or negative values are ignored,
        // and non-numeric ones are logged.
        if ((argPtr = CNPGlobalAppContext.getProperty("cnp.drag.sensitivity")) != null) {
            try {
                Integer val = new Integer(argPtr);
                if (val.intValue() > 0)
                    DragSensitivitySetting = val.intValue();
            }
            catch (NumberFormatException e) {
                System.err.println("EXCEPTION: NumberFormatException for Drag Sensitivity argument --> " + argPtr);
            }
        }

        popupTrigger = false;
    }

    /**
     * Used to set the action icon customized feedback cursor
     * @param action - The type of action that is occurring
     * @param isDrop - True if a drop is occurring with a valid transferrable
     * @return The new cursor
     */
    public static Cursor mapActionToCursor(int action, boolean isDrop) {
        // Without data to drag there is nothing to show, so the platform default is used.
        if (transferable == null || transferable.getData() == null || transferable.getData().length == 0)
            return (Cursor.getDefaultCursor());

        // More than one object selects the multi-object cursor set.
        boolean multiObjAction = (transferable.getData().length > 1);

        // Checks run link, then copy, then move, so a mask with several bits gets the first match.
        // The single-object drop cursors are the platform defaults.
        if ((action & DnDConstants.ACTION_LINK) != 0) {
            if (isDrop)
                return ((multiObjAction) ? MultiObjectLinkDropCursor : DragSource.DefaultLinkDrop);
            else
                return ((multiObjAction) ? MultiObjectLinkNoDropCursor : LinkNoDropCursor);
        } else if ((action & DnDConstants.ACTION_COPY) != 0) {
            if (isDrop)
                return ((multiObjAction) ? MultiObjectCopyDropCursor : DragSource.DefaultCopyDrop);
            else
                return ((multiObjAction) ? MultiObjectCopyNoDropCursor : CopyNoDropCursor);
        } else if ((action & DnDConstants.ACTION_MOVE) != 0) {
            if (isDrop)
                return ((multiObjAction) ? MultiObjectMoveDropCursor : DragSource.DefaultMoveDrop);
            else
                return ((multiObjAction) ? MultiObjectMoveNoDropCursor : MoveNoDropCursor);
        } else
            return (NoDropCursor);
    }

    //*************************************************************************
    // Constructors
    //*************************************************************************

    /**
     * No argument ctor, for use if the AdapterDnDHelper doesnt immediately have access to the Adapter that needs drag / drop
     */
    protected AdapterDnDHelper() {
    }

    //*************************************************************************

    /**
     * Constructor for an Dnd Helper.
     * @param adapter - The Adapter that needs to be drag-enabled and / or drop-enabled.
     */

    protected AdapterDnDHelper(final Adapter adapter) {
        init(adapter);
    }

    //*************************************************************************

    /**
     * Constructor for an Drag and Drop Helper
     * @param adapter - The Adapter that needs to be drag-enabled and / or drop-enabled.<br>
     * @param dragEnabled - If true, the Adapter is made drag-enabled.
     * @param dragAction - The action bitmask for the DragTransferable.<br>
     * @param dropEnabled - If <code>true</code>, the Adapter is made drop-enabled
     * @param dropAction - The bitmask describing the acceptable TargeTransferable actions.<br>
     */

    protected AdapterDnDHelper(final Adapter adapter, boolean dragEnabled, int dragAction, boolean dropEnabled,
            int dropAction) {
        init(adapter, dragEnabled, dragAction, dropEnabled, dropAction);
    }

    //*************************************************************************

    /**
     * Sets the Adapter acted upon.
     * @param adapter - The new adapter value
     */

    public void setAdapter(final Adapter adapter) {
        // Each call re-reads the state and, when enabled, adds a new recognizer and drop target to
        // the adapter's component.
        init(adapter);
    }

    //*************************************************************************

    /**
     * Simple get method for the Swing Component
     * @return The adapter's component
     */

    protected Component getComponent() {
        // Requires the adapter to be set first.
        return (Component) adapter.getComponent();
    }

    /**
     * This method implements Copy action on the drop.
     */

    protected boolean doCopyAction(DropTargetDropEvent evt) {
        return false;
    }

    /**
     * This method implements Move action on the drop.
     */

    protected boolean doMoveAction(DropTargetDropEvent evt) {
        return false;
    }

    /**
     * This method implements the Link action on the drop.
     */

    protected boolean doLinkAction(DropTargetDropEvent evt) {
        return false;
    }

    protected int getSupportedSourceActions() {
        int supportedActions = 0;
        try {
            // Reads the same state key that init uses for the source action. Any failure (no
            // transferable, source not an Adapter, missing property) leaves 0.
            supportedActions = ((Integer) ((Adapter) transferable.getDataSource()).getState().getProperty(
                    "-1651")).intValue();
        }
        catch (Exception e) {
        }

        return (supportedActions);
    }

    protected int getSupportedTargetActions() {
        int supportedActions = 0;
        try {
            // A component without a drop target ends up here as 0.
            supportedActions = getComponent().getDropTarget().getDefaultActions();
        }
        catch (Exception e) {
        }

        return (supportedActions);
    }

    //*******************************************************************************

    private boolean makePopup(DropTargetDropEvent dtde) {
        // Only actions allowed by both sides are offered; 0 means no menu and the caller cleans
        // up.
        final int supportedActions = getSupportedSourceActions() & getSupportedTargetActions();
        if (supportedActions == 0) {
            return (false);
        }

        Bundle bundle = KfwBundle.getBundle();

        // Up to three actions plus the trailing cancel entry.
        final int actions[] = new int[4];
        final String labels[] = new String[4];
        int numActions = 0;
        if ((supportedActions & DnDConstants.ACTION_COPY) != 0) {
            actions[numActions] = DnDConstants.ACTION_COPY;
            labels[numActions] = bundle.getString("KFWc0079l");
            numActions++;
        }
        if ((supportedActions & DnDConstants.ACTION_LINK) != 0) {
            actions[numActions] = DnDConstants.ACTION_LINK;
            labels[numActions] = bundle.getString("KFWc0079k");
            numActions++;
        }
        if ((supportedActions & DnDConstants.ACTION_MOVE) != 0) {
            actions[numActions] = DnDConstants.ACTION_MOVE;
            labels[numActions] = bundle.getString("KFWc0079j");
            numActions++;
        }
        // The last slot always holds ACTION_NONE with its label, shown after a separator.
        actions[numActions] = DnDConstants.ACTION_NONE;
        labels[numActions] = bundle.getString("KFWc0079m");

        popup = new JPopupMenu();
        // Forces a heavyweight popup window so the menu is not hidden behind heavyweight
        // components.
        popup.setLightWeightPopupEnabled(false);
        popup.setRequestFocusEnabled(true);
        DndHelperActionListener listener = new DndHelperActionListener(dtde);
        // Inclusive bound so the cancel entry at index numActions is added too.
        for (int i = 0; i <= numActions; i++) {
            if (i == numActions) {
                popup.addSeparator();
            }
            String str = labels[i];
            JMenuItem menuItem = new JMenuItem(str);
            menuItem.addActionListener(listener);
            popup.add(menuItem);
        }

        return (true);
    }

    //*******************************************************************************

    // lets subclasses clear the source selection after a completed drop
    protected void doClearSelection() {
    }

    //*******************************************************************************

    protected void buildPopup(DropTargetDropEvent dtde) {
        final DropTargetDropEvent evt = dtde;
        if (!makePopup(dtde)) {
            evt.rejectDrop();
            evt.dropComplete(false);
            cleanUp(false);
            return;
        }

        // release the popup once it is closed
        popup.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                if (popup != null)
                    UIFeedbackMgr.setForegroundBusy(popup, false, false, false);
            }

            // Closing or cancelling detaches this listener and drops the menu, so each drop builds
            // a fresh one.
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                if (popup != null)
                    popup.removePopupMenuListener(this);

                if (popup != null)
                    popup = null;
            }

            public void popupMenuCanceled(PopupMenuEvent e) {
                if (popup != null)
                    popup.removePopupMenuListener(this);

                if (popup != null)
                    popup = null;

                evt.rejectDrop();
                evt.dropComplete(false);
                cleanUp(false);
            }
        });

        Component com = getComponent();
        // Without a component there is nowhere to show the menu; the drag is abandoned without
        // clearing the selection.
        if (com == null) {
            evt.rejectDrop();
            evt.dropComplete(false);
            cleanUp(false);
            return;
        }

        Point location = FW_Utility.getSuitableLocation(evt.getLocation(), popup.getPreferredSize(), com);
        popup.show(com, location.x, location.y);
    }

    //*******************************************************************************

    private void executeSelectedAction(DropTargetDropEvent evt, int action) {
        boolean done = false;

        // The drop is accepted with an action only when the subclass hook returns true; otherwise
        // it is rejected. ACTION_NONE from the cancel item falls to the default branch.
        switch (action) {
        case DnDConstants.ACTION_COPY:
            done = doCopyAction(evt);
            if (done) {
                evt.acceptDrop(DnDConstants.ACTION_COPY);
                evt.dropComplete(true);
            } else {
                evt.rejectDrop();
                evt.dropComplete(false);
            }
            break;

        case DnDConstants.ACTION_MOVE:
            done = doMoveAction(evt);
            if (done) {
                evt.acceptDrop(DnDConstants.ACTION_MOVE);
                evt.dropComplete(true);
            } else {
                evt.rejectDrop();
                evt.dropComplete(false);
            }
            break;

        case DnDConstants.ACTION_LINK:
            done = doLinkAction(evt);
            if (done) {
                evt.acceptDrop(DnDConstants.ACTION_LINK);
                evt.dropComplete(true);
            } else {
                evt.rejectDrop();
                evt.dropComplete(false);
            }
            break;

        default:
            evt.rejectDrop();
            evt.dropComplete(false);
            break;
        }

        // Only the popup path cleans up here; the direct path relies on dragDropEnd. A completed
        // action also clears the selection in the source adapter's helper.
        if (popupTrigger)
            cleanUp(done);
    }

    //*******************************************************************************

    private void cleanUp(boolean doClear) {
        // Reset first so the next drag's dragDropEnd clears the transferable again.
        popupTrigger = false;
        try {
            // Exceptions are swallowed: a null transferable or a source that is not an Adapter
            // only skips the selection clear.
            final Adapter ad = (Adapter) transferable.getDataSource();
            if (doClear)
                ad.getDnDHelperObject().doClearSelection();
        }
        catch (Exception e) {
        }

        // The shared object is kept for reuse; only its contents are cleared.
        if (transferable != null) {
            transferable.setData(null);
            transferable.setDataSource(null);
        }
    }

    //*******************************************************************************

    protected class DndHelperActionListener implements ActionListener {
        protected DropTargetDropEvent evt;

        public DndHelperActionListener(DropTargetDropEvent evt) {
            this.evt = evt;
        }

        /**
         * Items are told apart by action command, which defaults to the label text. Labels must
         * differ, or the last matching check wins. The cancel label matches nothing and yields 0,
         * which is rejected.
         */
        private int getActionSelected(ActionEvent evt) {
            int action = 0;
            Bundle bundle = KfwBundle.getBundle();
            String actionCommand = ((JMenuItem) evt.getSource()).getActionCommand();
            if (actionCommand.equals(bundle.getString("KFWc0079j"))) {
                action = DnDConstants.ACTION_MOVE;
            }
            if (actionCommand.equals(bundle.getString("KFWc0079l"))) {
                action = DnDConstants.ACTION_COPY;
            }
            if (actionCommand.equals(bundle.getString("KFWc0079k"))) {
                action = DnDConstants.ACTION_LINK;
            }
            return (action);
        }

        public void actionPerformed(ActionEvent event) {
            int selectedAction = getActionSelected(event);
            executeSelectedAction(evt, selectedAction);
        }
    }

    //*******************************************************************************

    //******************** Start of DragGestureListener Methods *********************

    public void dragGestureRecognized(DragGestureEvent e) {
        // clear out an old transferable, if it exists
        if (transferable != null && transferable.getData() != null) {
            transferable.setData(null);
        }

        // The base version returns false, so nothing drags unless a subclass overrides this.
        if (!isCursorOverSelectedObject(e.getDragOrigin()))
            return;

        Object sourceObjects[] = getSourceObjects();
        // Null or empty source objects start no drag.
        if (sourceObjects == null || sourceObjects.length <= 0)
            return;

        // Create TransferableObject if don't have one, else update it
        if (transferable == null) {
            // The source is this helper's adapter; the target helper reads its actions and
            // selection through it.
            transferable = new TransferableObject(sourceObjects, adapter);
        } else {
            transferable.setData(sourceObjects);
            transferable.setDataSource(adapter);
        }

        // The recognizer fires MOVE, COPY or LINK depending on the modifiers.
        currentUserAction = e.getDragAction();

        e.getDragSource().startDrag(e, mapActionToCursor(currentUserAction, false), transferable, this);
    }

    //*******************************************************************************

    //******************** Start of DragSourceListener Methods **********************

    /**
     * @param evt DragSourceDragEvent
     */

    public void dragEnter(DragSourceDragEvent evt) {
        int action = evt.getTargetActions();

        // show the drop cursor whenever the target allows any action
        evt.getDragSourceContext().setCursor(mapActionToCursor(action, action != DnDConstants.ACTION_NONE));
    }

    /**
     * @param evt DragSourceDragEvent
     */
    public void dragOver(DragSourceDragEvent evt) {
        int action = evt.getTargetActions();

        // show the drop cursor whenever the target allows any action
        evt.getDragSourceContext().setCursor(mapActionToCursor(action, action != DnDConstants.ACTION_NONE));
    }

    /**
     * @param evt DragSourceEvent
     */
    public void dragExit(DragSourceEvent evt) {
        // Leaving a target shows the no-drop cursor for the current action.
        evt.getDragSourceContext().setCursor(mapActionToCursor(currentUserAction, false));
    }

    /**
     * @param evt DragSourceDragEvent
     */

    public void dropActionChanged(DragSourceDragEvent evt) {
        // Same mapping as the recognizer: no modifier gives move, Ctrl gives copy, Ctrl+Shift
        // gives link. Shift alone leaves the current action unchanged.
        int stateMask = evt.getGestureModifiers();

        if ((stateMask & (InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK)) == 0)
            currentUserAction = DnDConstants.ACTION_MOVE;
        else {
            if ((stateMask & InputEvent.CTRL_MASK) != 0) {
                if ((stateMask & InputEvent.SHIFT_MASK) != 0) {
                    currentUserAction = DnDConstants.ACTION_LINK;
                } else {
                    currentUserAction = DnDConstants.ACTION_COPY;
                }
            }
        }
    }

    /**
     * This method is called when a draggable action has terminated
     * @param evt DragSourceDropEvent
     */
    public void dragDropEnd(DragSourceDropEvent evt) {
        // clear the transferable
        if (transferable != null && !popupTrigger) {
            // A popup-trigger drag ends here before the user picks from the menu, so the source
            // must survive; cleanUp clears it once an item is run.
            transferable.setData(null);
            transferable.setDataSource(null);
        }

        currentUserAction = DnDConstants.ACTION_NONE;
    }

    //******************** End of DragSourceListener Methods ************************

    //******************** Start of DropTargetListener Methods **********************

    /**
     * @param evt DropTargetDragEvent
     */
    public void dragEnter(DropTargetDragEvent evt) {
        setTargetTrackingFeedback(evt);
        // Feedback is updated before the drag is accepted or rejected.
        acceptOrRejectDragOperation(evt);

        return;
    }

    /**
     * @param evt DropTargetDragEvent
     */
    public void dragOver(DropTargetDragEvent evt) {
        setTargetTrackingFeedback(evt);
        acceptOrRejectDragOperation(evt);

        return;
    }

    /**
     * @param evt DropTargetEvent
     */
    public void dragExit(DropTargetEvent evt) {
        return;
    }

    /**
     * @param evt DropTargetDragEvent
     */
    public void dropActionChanged(DropTargetDragEvent evt) {
        // A modifier change re-evaluates acceptance without updating feedback.
        acceptOrRejectDragOperation(evt);

        return;
    }

    //******************** End of DropTargetListener Methods ******************

    /**
     * Handles a drop: a popup-trigger drag shows a menu of the supported
     * actions, otherwise the matching action is executed directly.
     */

    public void drop(DropTargetDropEvent evt) {
        int userAction;

        if (popupTrigger) {

            // build up a popup menu
            buildPopup(evt);

        } else {
            // if the actions are the same, then execute it
            userAction = evt.getDropAction();

            // When source and target share exactly one of link, move or copy, that action wins
            // over the user's drop action. Otherwise (none or several shared) the event's drop
            // action is used. Example: source COPY, user MOVE gives COPY; source and target both
            // COPY|MOVE with user MOVE gives MOVE.
            int supportedActions = getSupportedSourceActions() & getSupportedTargetActions();
            if (userAction != supportedActions) {
                if (supportedActions != DnDConstants.ACTION_LINK && supportedActions != DnDConstants.ACTION_MOVE
                        && supportedActions != DnDConstants.ACTION_COPY) {
                    supportedActions = evt.getDropAction();
                }
                executeSelectedAction(evt, supportedActions);
            } else
                executeSelectedAction(evt, userAction);
        }

        return;
    }

    /**
     * Hook for subclasses to show target feedback while a drag
     * is over the component.
     * @param evt DropTargetDragEvent
     */

    protected void setTargetTrackingFeedback(DropTargetDragEvent evt) {
    }

    /**
     * This method determines the Action that should be accepted.
     * <P> The current user action takes precedence over what the
     * source / target negotiation.  If the current user action is not
     * allowed by both source and target, the negotiated source / target
     * action is used.
     * @param currentUserAction - The current Action enacted by the user (e.g. Ctrl+MouseDown).
     * @param sourceActions - The actions allowed by the source adapter.<br>
     * @param targetActions - The actions allowed by the target adapter.<br>
     * @return The Action that should be accepted.
     */

    protected int getAcceptableAction(int currentUserAction, int sourceActions, int targetActions) {
        // if the user's choice is acceptable, set it
        if ((currentUserAction & sourceActions) != 0) {
            // The user's action counts only if both sides allow it. While this helper is not the
            // drag source, currentUserAction keeps its last value (ACTION_NONE after a finished
            // drag), so negotiation usually decides.
            if ((currentUserAction & targetActions) != 0)
                return (currentUserAction);
        }

        return (getNegotiatedAction(sourceActions, targetActions));
    }

    /**
     * This method determines the Action that should be accepted.
     * <P> The source / target determination
     * matches the following priority list:<br>
     * <P>
     * <OL>
     * <LI> DnDConstants.ACTION_LINK
     * <LI> DnDConstants.ACTION_COPY
     * <LI> DnDConstants.ACTION_MOVE
     * <LI> DnDConstants.ACTION_NONE
     * </OL>
     * This implementation of the method ANDs the source and target
     * actions to determine the common actions between the two.  It
     * then attempts to determine what operation should be executed
     * based on the priority list above.
     * @param sourceActions - The actions allowed by the source adapter.<br>
     * @param targetActions - The actions allowed by the target adapter.<br>
     * @return An integer which would mask either a
     *  DnDConstants.ACTION_NONE, DnDConstants.ACTION_MOVE,
     * DnDConstants.ACTION_COPY or a DnDConstants.ACTION_LINK.
     */

    protected int getNegotiatedAction(int sourceActions, int targetActions) {
        // Priority is link, then copy, then move. Example: source COPY|LINK, target COPY|MOVE
        // share only COPY, so COPY is returned.
        int acceptableActions = sourceActions & targetActions;
        int action = DnDConstants.ACTION_NONE;

        if (acceptableActions != DnDConstants.ACTION_NONE) {
            if ((acceptableActions & DnDConstants.ACTION_LINK) != 0)
                action = DnDConstants.ACTION_LINK;
            else if ((acceptableActions & DnDConstants.ACTION_COPY) != 0)
                action = DnDConstants.ACTION_COPY;
            else if ((acceptableActions & DnDConstants.ACTION_MOVE) != 0)
                action = DnDConstants.ACTION_MOVE;
        }

        return (action);
    }

    //*********************************************************************************

    /**
     * This method is used to determine if the cursor is over a group of
     * source objects. If cursor is over Adapter selections, return true.
     * @param pt Point
     */
    protected boolean isCursorOverSelectedObject(Point pt) {
        return (false);
    }

    // ********************************************************************

    /**
     * This method is to return the source objects that should be transfered on a drag operation.
     * <P> If any other object's will be transfered, derived class should override this method.
     */
    protected Object[] getSourceObjects() {
        return (null);

    }

    //*************** static data members for Transferable support ***********************

    public static final class TransferableObject implements Transferable {

        /**
         * The representation class is String, but the data is an Object[]. Only equality with this
         * single flavor is checked, so the array passes only within the JVM.
         */
        private static DataFlavor[] flavors = { new DataFlavor((stringClass == null) ? (stringClass = loadClass("java.lang.String"))
                : stringClass, "TransferableObject") };

        private Object[] transferables;

        private Object source;

        public TransferableObject(Object[] transferables, Object source) {
            setData(transferables);
            this.source = source;
        }

        // ********************************************************************

        /**
         * Returns an array of DataFlavor objects indicating the flavors the data can
         * be provided in. 
         * @return The supported flavors
         */
        public DataFlavor[] getTransferDataFlavors() {
            return (flavors);
        }

        // ********************************************************************

        /**
         * Returns whether or not the specified data flavor is supported for
         * this object.
         * @param flavor - The flavor to check
         * @return True if the flavor is supported
         */
        public boolean isDataFlavorSupported(DataFlavor flavor) {
            return (flavor.equals(flavors[0]));
        }

        // ********************************************************************

        /**
         * Returns an object which represents the data to be transferred.
         * @param flavor The requested flavor
         * @return The array of transferred objects
         */

        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
            if (flavor.equals(flavors[0])) {
                // Returns the held array itself, so the receiver sees the source's objects.
                return ((Object) transferables);
            } else
                throw new UnsupportedFlavorException(flavor);
        }

        // *******************************************************************************

        public void setData(Object[] transferables) {
            this.transferables = transferables;
        }

        // *******************************************************************************

        public Object[] getData() {
            return (transferables);
        }

        // *******************************************************************************

        public Object getDataSource() {
            return (source);
        }

        // *******************************************************************************

        public void setDataSource(Object source) {
            this.source = source;
        }

    } // public static class TransferableObject implements Transferable

    //*******************************************************************************

    public static class MouseDragGestureRecognizer extends java.awt.dnd.MouseDragGestureRecognizer {
        private Point mousePressedPosition;
        private final AdapterDnDHelper _owner;

        public MouseDragGestureRecognizer(AdapterDnDHelper owner, DragSource ds, // DragSource 
                Component c, // Component
                int sourceActions, // int
                DragGestureListener dgl) {
            super(ds, c, sourceActions, dgl);
            _owner = owner;
        }

        // ***************************************************************************

        /**
         * Records the press position for left or meta button presses.
         */

        public void mousePressed(MouseEvent evt) {
            if ((SwingUtilities.isLeftMouseButton(evt)) || (evt.isMetaDown()))
                mousePressedPosition = evt.getPoint();
        }

        // *******************************************************************************

        /**
         * Fires a drag gesture once the mouse has moved at least the drag
         * sensitivity away from the press position.
         */

        public void mouseDragged(MouseEvent evt) {
            if ((SwingUtilities.isLeftMouseButton(evt)) || (evt.isMetaDown())) {
                // The drag starts once either axis moves at least DragSensitivitySetting pixels
                // from the press point. With the default of 7, a purely horizontal move of 7
                // pixels is enough.
                if (Math.abs(evt.getPoint().x - mousePressedPosition.x) >= DragSensitivitySetting
                        || Math.abs(evt.getPoint().y - mousePressedPosition.y) >= DragSensitivitySetting) {
                    // Records the event that crossed the threshold as part of the gesture.
                    appendEvent(evt);

                    // check for moving popup condition
                    popupTrigger = evt.isMetaDown();

                    // Exceptions from firing the gesture are swallowed and the drag simply does
                    // not start.
                    try {
                        if (evt.isControlDown()) {
                            if (evt.isShiftDown())
                                fireDragGestureRecognized(DnDConstants.ACTION_LINK, evt.getPoint());
                            else
                                fireDragGestureRecognized(DnDConstants.ACTION_COPY, evt.getPoint());
                        }

                        else {
                            fireDragGestureRecognized(DnDConstants.ACTION_MOVE, evt.getPoint());
                        }
                    }
                    catch (Exception e) {
                    }
                }
            }
        }

    } // public static class MouseDragGestureRecognizer extends MouseDragGestureRecognizer

    //*******************************************************************************

    protected void init(final Adapter adapter) {
        final PBased state = adapter.getState();

        // get drag parameters
        Integer sourceAction = NO_ACTION;
        Integer targetAction = NO_ACTION;

        // Missing properties default to disabled. A value of another type fails the cast.
        Boolean dragEnabled = (Boolean) state.getProperty("-1650", Boolean.FALSE);
        Boolean dropEnabled = (Boolean) state.getProperty("-1652", Boolean.FALSE);

        // get source action
        if (dragEnabled.booleanValue()) {
            // Actions are read only when the matching side is enabled; otherwise they stay 0.
            sourceAction = (Integer) state.getProperty("-1651", NO_ACTION);
        }

        // get drop parameters
        if (dropEnabled.booleanValue()) {
            targetAction = (Integer) state.getProperty("-1653", NO_ACTION);
        }

        // initialize the Adapter
        init(adapter, dragEnabled.booleanValue(), sourceAction.intValue(), dropEnabled.booleanValue(),
                targetAction.intValue());
    }

    //*******************************************************************************

    protected void init(final Adapter adapter, boolean dragEnabled, int dragAction, boolean dropEnabled, int dropAction) {
        this.adapter = adapter;

        // drag source values
        if (dragEnabled)
            buildGestureRecognizer(dragAction);

        // drop target values
        if (dropEnabled) {
            // The DropTarget registers itself on the component, which holds it;
            // getSupportedTargetActions reads it back from there.
            DropTarget dt = new DropTarget(getComponent(), dropAction, this, true);
        }
    }

    //*******************************************************************************

    /**
     * Creates the drag gesture recognizer
     * @param dragActions bitmask indicating the admissible types of drag,
     * used by DragSource to determine if a particular drag action is
     * applicable in this instance
     */

    protected void buildGestureRecognizer(final int dragActions) {
        // The recognizer attaches its mouse listeners to the component when built, so no reference
        // is kept here.
        MouseDragGestureRecognizer dgr = new MouseDragGestureRecognizer(this, DragSource.getDefaultDragSource(),
                getComponent(), dragActions, this);
    }

    //*******************************************************************************

    /**
     * A simple method to acceptDrag or rejectDrag.  This method is used as a
     * helper method for several of the DropTargetListener drag operations.
     * @param dtde DropTargetDragEvent
     */
    protected boolean acceptOrRejectDragOperation(DropTargetDragEvent dtde) {
        int sourceActions = dtde.getSourceActions();
        int targetActions = getComponent().getDropTarget().getDefaultActions();
        int acceptableAction = getAcceptableAction(currentUserAction, sourceActions, targetActions);

        boolean accept;
        if (acceptableAction != DnDConstants.ACTION_NONE) {
            dtde.acceptDrag(acceptableAction);
            accept = true;
        } else {
            dtde.rejectDrag();
            accept = false;
        }

        return (accept);
    }

    //*******************************************************************************

    // cached String class for the transfer data flavor
    static Class stringClass;

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            // A missing core class is turned into a link error, because the flavor cannot be built
            // without it.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

} // public class AdapterDnDHelper
