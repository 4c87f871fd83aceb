package candle.fw.pres;

import java.util.EventListener;

/**
 * Listens to the buttons of an editor: OK, Apply, Test, Cancel, Help, Reset, Default, and any
 * other action.
 */
public interface EditListener extends EventListener {

    void editOK(EditEvent e);

    void editApply(EditEvent e);

    void editTest(EditEvent e);

    void editCancel(EditEvent e);

    void editHelp(EditEvent e);

    void editReset(EditEvent e);

    void editDefault(EditEvent e);

    void editAction(EditEvent e);
}
