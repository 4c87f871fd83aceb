/*
 * Relays the eight edit-button calls of EditListener to registered listeners. Each method passes
 * an integer id and the event to the inherited dispatch. This three-argument dispatch turns the id
 * back into the matching listener method for one listener.
 */
package candle.fw.pres;

import candle.fw.util.ListenerDispatcher;
import candle.fw.util.ListenerEvent;

import java.util.EventListener;

/**
 * Hands edit events to every registered {@link EditListener}.
 */
public class EditDispatcher extends ListenerDispatcher implements EditListener {

    /**
     * The eight ids must stay distinct, because the switch in dispatch tells the calls apart by
     * them; an id without a case calls nothing.
     */
    private static final int OK = 0;
    private static final int APPLY = 1;
    private static final int TEST = 2;
    private static final int CANCEL = 3;
    private static final int HELP = 4;
    private static final int RESET = 5;
    private static final int DEFAULT = 6;
    private static final int ACTION = 7;

    public void editOK(EditEvent e) {
        dispatch(OK, e);
    }

    public void editApply(EditEvent e) {
        dispatch(APPLY, e);
    }

    public void editTest(EditEvent e) {
        dispatch(TEST, e);
    }

    public void editCancel(EditEvent e) {
        dispatch(CANCEL, e);
    }

    public void editHelp(EditEvent e) {
        dispatch(HELP, e);
    }

    public void editReset(EditEvent e) {
        dispatch(RESET, e);
    }

    public void editDefault(EditEvent e) {
        dispatch(DEFAULT, e);
    }

    public void editAction(EditEvent e) {
        dispatch(ACTION, e);
    }

    /**
     * The int id arrives boxed as an Integer. The casts require an EditListener and an EditEvent,
     * or a ClassCastException is thrown.
     */
    protected void dispatch(Object id, ListenerEvent event, EventListener listener) {
        EditListener l = (EditListener) listener;
        EditEvent e = (EditEvent) event;
        switch (((Integer) id).intValue()) {
            case OK: l.editOK(e); break;
            case APPLY: l.editApply(e); break;
            case TEST: l.editTest(e); break;
            case CANCEL: l.editCancel(e); break;
            case HELP: l.editHelp(e); break;
            case RESET: l.editReset(e); break;
            case DEFAULT: l.editDefault(e); break;
            case ACTION: l.editAction(e); break;
        }
    }
}
