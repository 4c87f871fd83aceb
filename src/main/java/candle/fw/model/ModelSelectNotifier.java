package candle.fw.model;

/**
 * Tells its listeners when a model is selected or opened.
 */
public interface ModelSelectNotifier {

    /** @param listener the listener to add */
    void addModelSelectListener(ModelSelectListener listener);

    /** @param listener the listener to remove */
    void removeModelSelectListener(ModelSelectListener listener);
}
