package candle.fw.pres.adapters;

/**
 * Told when a map has been loaded (or failed to load) into a graph view.
 */
public interface MapLoaderObserver {

    /**
     * Called once a map load is complete.
     *
     * @param event the map's name (the event source) and whether it loaded
     */
    void mapLoadComplete(MapLoaderEvent event);
}
