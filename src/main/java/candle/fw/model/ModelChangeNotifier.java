package candle.fw.model;

/**
 * Tells its listeners when its model has been loaded.
 */
public interface ModelChangeNotifier {

    /** @param listener the listener to add */
    void addModelChangeListener(ModelChangeListener listener);

    /** @param listener the listener to remove */
    void removeModelChangeListener(ModelChangeListener listener);
}
