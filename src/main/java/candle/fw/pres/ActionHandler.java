package candle.fw.pres;

import java.util.Hashtable;

/**
 * Handles an action that an object type defines for its objects (named by the action's "-18005"
 * property, see {@link ObjectTypeMgr}). The parameters table holds the action context: the
 * action ("-11000"), the user ("USER"), the workspace ("WORKSPACE"), the adapter ("-4301"), ...;
 * the arguments are the action's "-2020" property.
 */
public interface ActionHandler {

    /** @return whether the action can be taken on one object now */
    boolean isEnabled(Hashtable params, Object target, Object[] args);

    /** @return whether the action can be taken on several objects now */
    boolean isEnabled(Hashtable params, Object[] targets, Object[] args, int index);

    /** @return the menu action for one object, adjusted (text, state) or as given */
    ActionAdapter adjustAction(Hashtable params, Object target, Object[] args, ActionAdapter action);

    /** Takes the action on one object. */
    void execute(Hashtable params, Object target, Object[] args);

    /** Takes the action on several objects. */
    void execute(Hashtable params, Object[] targets, Object[] args, int index);
}
