package candle.fw.pres;

/**
 * Identifies one resource: its kind ("String" or "Image"), its key (type) and the bundle it
 * lives in (reskey: an application id such as "FW", or a bundle id; null means "FW").
 */
public class ResID {
    private final String kind;
    private final String type;
    private final String reskey;

    public ResID(String kind, String type) {
        this(kind, type, null);
    }

    public ResID(String kind, String type, String reskey) {
        this.kind = kind;
        this.type = type;
        this.reskey = reskey;
    }

    /** Returns the resource key. */
    public String getType() {
        return type;
    }

    /** Returns the bundle the key lives in, or null for the framework bundle. */
    public String getResKey() {
        return reskey;
    }
}
