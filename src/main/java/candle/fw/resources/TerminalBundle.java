package candle.fw.resources;

import candle.kjr.resource.Bundle;

/**
 * The terminal views' resource bundle (id "trm"): strings in TerminalBundle.properties, images
 * beside it in candle/fw/resources.
 */
public class TerminalBundle extends Bundle {
    private static final TerminalBundle bundle = new TerminalBundle();

    private TerminalBundle() {
        super("trm", "candle/fw/resources", "TerminalBundle");
    }

    /** Returns the one terminal bundle. */
    public static Bundle getBundle() {
        return bundle;
    }
}
