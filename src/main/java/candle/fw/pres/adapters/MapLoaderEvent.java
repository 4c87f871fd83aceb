package candle.fw.pres.adapters;

import java.util.EventObject;

/**
 * The end of a map load: the map's name is the source.
 */
public class MapLoaderEvent extends EventObject {

    private final boolean loaded;

    /**
     * @param mapName the name of the map
     * @param loaded true when the map was loaded
     */
    public MapLoaderEvent(String mapName, boolean loaded) {
        super(mapName);
        this.loaded = loaded;
    }

    /** @return true when the map was loaded */
    public boolean isLoaded() {
        return loaded;
    }
}
