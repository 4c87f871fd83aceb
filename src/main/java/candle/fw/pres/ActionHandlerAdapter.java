package candle.fw.pres;

import java.util.Hashtable;

/**
 * Base of the action handlers: an action is enabled, its menu item is left as it is, and an
 * action on several objects is the action on each of them in turn.
 */
public abstract class ActionHandlerAdapter implements ActionHandler {

    public boolean isEnabled(Hashtable params, Object target, Object[] args) {
        return true;
    }

    public boolean isEnabled(Hashtable params, Object[] targets, Object[] args, int index) {
        for (int i = 0; i < targets.length; i++) {
            if (!isEnabled(params, targets[i], args))
                return false;
        }
        return true;
    }

    public ActionAdapter adjustAction(Hashtable params, Object target, Object[] args,
                                      ActionAdapter action) {
        return action;
    }

    public void execute(Hashtable params, Object target, Object[] args) {
    }

    public void execute(Hashtable params, Object[] targets, Object[] args, int index) {
        for (int i = 0; i < targets.length; i++)
            execute(params, targets[i], args);
    }
}
