package candle.fw.pres;

import candle.fw.util.ListenerEvent;

import java.awt.event.ActionEvent;

/**
 * Raised by an {@link ActionAdapter} when it is triggered. The source is the action adapter; the
 * event carries the adapter's action number, the Swing event and the object associated with the
 * adapter, if any.
 */
public class ActionAdapterEvent extends ListenerEvent {

    private final int action;
    private final ActionEvent actionEvent;
    private final Object objSource;

    /**
     * @param source the action adapter triggered
     * @param action its action number
     * @param actionEvent the Swing event that triggered it
     */
    public ActionAdapterEvent(ActionAdapter source, int action, ActionEvent actionEvent) {
        this(source, action, actionEvent, null);
    }

    /**
     * @param source the action adapter triggered
     * @param action its action number
     * @param actionEvent the Swing event that triggered it
     * @param objSource the object associated with the action adapter
     */
    public ActionAdapterEvent(ActionAdapter source, int action, ActionEvent actionEvent,
                              Object objSource) {
        super(source);
        this.action = action;
        this.actionEvent = actionEvent;
        this.objSource = objSource;
    }

    /** @return the action number */
    public int getAction() {
        return action;
    }

    /** @return the Swing event that triggered the action */
    public ActionEvent getActionEvent() {
        return actionEvent;
    }

    /** @return the object associated with the action adapter, or null */
    public Object getObjSource() {
        return objSource;
    }
}
