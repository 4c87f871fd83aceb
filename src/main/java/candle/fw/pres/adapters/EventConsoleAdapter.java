package candle.fw.pres.adapters;

import candle.fw.model.InvalidObjException;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.pres.ActionDispatcher;
import candle.fw.pres.AdapterInputEvent;
import candle.fw.pres.Context;
import candle.fw.pres.MenuDefinition;
import candle.fw.pres.ObjectTypeMgr;
import candle.fw.pres.PushKeyedContext;
import candle.fw.pres.Workspace;
import candle.kjr.trace.Unit;

import java.util.Hashtable;

import javax.swing.SwingUtilities;

/**
 * The event console: a table of the situation events pushed to its PushKeyedContext. It can be
 * filtered on a navigator item (dropped on it), paused while many events are loaded, and told to
 * show only every n-th model it gets (its throttle), so that a burst of events is shown once.
 * The popup menu of a row offers the actions of its event (object type "EVENT": acknowledge,
 * reset, hide, remove).
 */
public class EventConsoleAdapter extends PushKeyedTableAdapter {

    static Unit unit = null;

    private int eventThrottle = 1;
    private int eventsSinceShown = 0;
    private boolean paused = false;
    private PBasedModel pendingModel;
    /** The event of the row the popup menu was last asked for. */
    private PBasedModel popupEvent;

    /**
     * Initializes the table and makes the view a drop target for navigator items, as its state
     * allows.
     */
    public Object initialize(MutablePBased stateInfo) throws InvalidObjException {
        super.initialize(stateInfo);
        dndHelper = new EventConsoleAdapterDnDHelper(this);
        return this;
    }

    /** @return the id of the navigator item the console is filtered on, or null */
    public String getNavFilterId() {
        return (String) getState().getProperty("-5600");
    }

    /**
     * Filters the console on a navigator item: its rows are cleared and the item's current
     * events shown again.
     *
     * @param id the item's id
     * @param name the item's name
     */
    public void setNavFilter(String id, String name) {
        getState().putProperty("-5600", id);
        Workspace ws = getWorkspace();
        if (ws != null)
            ws.setWorkspaceChanged(true);
        final Context context = getContext();
        if (context instanceof PushKeyedContext) {
            clearCache();
            new Thread(() -> ((PushKeyedContext) context).processInitialEventState()).start();
        }
    }

    /**
     * Shows the model, unless the console is paused or the throttle skips it; a skipped model is
     * kept and shown on resume.
     */
    public void updateComponentFromModel(PBasedModel model) {
        if (model != null) {
            synchronized (this) {
                if (paused || ++eventsSinceShown < eventThrottle) {
                    pendingModel = model;
                    return;
                }
                eventsSinceShown = 0;
                pendingModel = null;
            }
        }
        super.updateComponentFromModel(model);
    }

    /** Stops showing the models the console gets. */
    public synchronized void consolePause() {
        paused = true;
    }

    /** Shows the last model kept while paused or throttled, then every model again. */
    public void consoleResume() {
        final PBasedModel model;
        synchronized (this) {
            paused = false;
            eventsSinceShown = 0;
            model = pendingModel;
            pendingModel = null;
        }
        if (model != null)
            SwingUtilities.invokeLater(() -> EventConsoleAdapter.super.updateComponentFromModel(model));
    }

    /** @param throttle show only every throttle-th model (1 shows each) */
    public synchronized void setEventThrottle(int throttle) {
        eventThrottle = Math.max(1, throttle);
        eventsSinceShown = 0;
    }

    /**
     * Offers the actions of the event in the row the popup menu was asked for.
     */
    protected void buildPopupPostProcess(MenuDefinition menu, ActionDispatcher dispatcher,
                                         AdapterInputEvent input) {
        popupEvent = null;
        if (selectedRow >= 0) {
            PBasedTable shown = ((TableModelAdapter) getTableComponent().getModel()).getTable();
            PBasedTable.Row row = new PBasedTable.Row(shown, shown.getRow(selectedRow));
            popupEvent = new PBasedModel();
            popupEvent.setProperties(row.getProperties());
            popupEvent.putProperty("-1021", "EVENT");
            popupEvent.putProperty("-1029", row);
            ObjectTypeMgr.addObjectActions(getActionContext(), menu, dispatcher, popupEvent, true);
        }
    }

    /**
     * Adds to the context of the actions the status ("-16506") of the event of the popup menu
     * and the window ("-18007") that their dialogs belong to.
     */
    public Hashtable getActionContext() {
        Hashtable context = super.getActionContext();
        Object status = popupEvent == null ? null : popupEvent.getProperty("ISITSTSH.DELTASTAT");
        if (status != null)
            context.put("-16506", status);
        if (SwingUtilities.getWindowAncestor(getTableComponent()) != null)
            context.put("-18007", SwingUtilities.getWindowAncestor(getTableComponent()));
        return context;
    }

    /** Hides the row of an event (a row, or an event of the popup menu) in this console. */
    public void hideObject(Object object) {
        super.hideObject(row(object));
    }

    /** @return the row of an event of the popup menu ("-1029"), or the object itself */
    private static Object row(Object object) {
        Object status = object instanceof PBased ? ((PBased) object).getProperty("-1029") : null;
        return status instanceof PBasedTable.Row ? ((PBasedTable.Row) status).getRow() : object;
    }

    public void cleanup() {
        pendingModel = null;
        super.cleanup();
    }
}
