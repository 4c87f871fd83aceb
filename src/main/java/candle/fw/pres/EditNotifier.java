package candle.fw.pres;

/**
 * Tells {@link EditListener}s which edit button was pressed.
 */
public interface EditNotifier {

    /** Adds an edit listener. */
    void addEditListener(EditListener listener);

    /** Removes an edit listener. */
    void removeEditListener(EditListener listener);
}
