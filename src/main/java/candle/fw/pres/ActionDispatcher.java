package candle.fw.pres;

import java.util.Hashtable;

/**
 * Holds the actions of a menu bar, tool bar or popup menu by their action number, and hands each
 * triggered action on to its target listener (the workspace or the adapter whose menu it is).
 */
public class ActionDispatcher implements ActionAdapterListener {

    private final Hashtable actions = new Hashtable();
    private final ActionAdapterListener target;

    /**
     * @param target the listener that handles the actions
     */
    public ActionDispatcher(ActionAdapterListener target) {
        this.target = target;
    }

    /**
     * Adds an action; an action with the same number replaces it.
     *
     * @param action the action
     */
    public void addAction(ActionAdapter action) {
        actions.put(new Integer(action.getAction()), action);
    }

    /**
     * @param action the action number
     * @return the action with that number, or null
     */
    public ActionAdapter getAction(Integer action) {
        return action == null ? null : (ActionAdapter) actions.get(action);
    }

    /** Hands the action on to the target. */
    public void actionPerformed(ActionAdapterEvent e) {
        if (target != null)
            target.actionPerformed(e);
    }
}
