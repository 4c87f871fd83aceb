package candle.fw.pres;

import candle.fw.resources.KfwBundle;
import candle.kjr.resource.BundleManager;

import java.awt.Image;
import java.util.MissingResourceException;

/**
 * Looks up the strings and images named by ResIDs. The application id "FW" (or none) names the
 * framework bundle, KfwBundle; any other names a bundle registered with BundleManager. An unknown
 * bundle throws MissingResourceException; a missing string is null, and a missing image is the
 * bundle's placeholder.
 */
public class ResMgr {

    private ResMgr() {
    }

    public static String getString(ResID id) throws MissingResourceException {
        return BundleManager.getString(bundleId(id) + ":" + id.getType());
    }

    public static String getString(String type) throws MissingResourceException {
        return getString(new ResID("String", type));
    }

    public static String getString(String type, String reskey) throws MissingResourceException {
        return getString(new ResID("String", type, reskey));
    }

    public static Image getImage(ResID id) throws MissingResourceException {
        return BundleManager.getBundle(bundleId(id)).getImage(id.getType());
    }

    public static Image getImage(String type) throws MissingResourceException {
        return getImage(new ResID("Image", type));
    }

    public static Image getImage(String type, String reskey) throws MissingResourceException {
        return getImage(new ResID("Image", type, reskey));
    }

    /** Returns the id of the bundle that id names, after checking that it exists. */
    private static String bundleId(ResID id) {
        KfwBundle.getBundle(); // creating it registers the framework bundle
        String reskey = id.getResKey();
        String bundleId = reskey == null || reskey.equals("FW") ? "kfw" : reskey;
        if (BundleManager.getBundle(bundleId) == null) {
            throw new MissingResourceException("no bundle " + bundleId, bundleId, id.getType());
        }
        return bundleId;
    }
}
