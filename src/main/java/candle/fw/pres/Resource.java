package candle.fw.pres;

/**
 * Base of the resource wrappers ResString and ResImage: holds the id of the resource.
 */
public abstract class Resource {
    private ResID resID;

    protected Resource() {
    }

    protected Resource(ResID id) {
        resID = id;
    }

    protected void setResID(ResID id) {
        resID = id;
    }
}
