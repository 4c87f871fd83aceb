package candle.fw.resources;

import candle.kjr.resource.Bundle;

/**
 * The framework's resource bundle (id "kfw"): strings in KfwBundle.properties, images and panel
 * definitions beside it in candle/fw/resources.
 */
public class KfwBundle extends Bundle {
    private static final KfwBundle bundle = new KfwBundle();

    private KfwBundle() {
        super("kfw", "candle/fw/resources", "KfwBundle");
    }

    /** Returns the one framework bundle. */
    public static Bundle getBundle() {
        return bundle;
    }
}
