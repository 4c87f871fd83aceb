/*
 * Stand-in for the maker's resource bundle library (candle.kjr.resource): finds bundles by id and
 * resolves "bundleId:key" references.
 */
package candle.kjr.resource;

import java.awt.Image;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Registry of the bundles created so far, by id. A reference "kfw:KFWf001" names the key KFWf001
 * of the bundle with id "kfw"; a reference that does not resolve gives null.
 */
public class BundleManager {
    private static final Map<String, Bundle> bundles = new HashMap<>();

    private BundleManager() {
    }

    /** Called by each new bundle. */
    static synchronized void add(Bundle bundle) {
        bundles.put(bundle.getId(), bundle);
    }

    /** Returns the bundle of the given id, or null. */
    public static synchronized Bundle getBundle(String id) {
        return bundles.get(id);
    }

    /** Returns the string that ref names, or null. */
    public static String getString(String ref) {
        Bundle bundle = bundleOf(ref);
        return bundle == null ? null : bundle.findString(ref.substring(ref.indexOf(':') + 1));
    }

    /** Returns the string that ref names with args filled in by MessageFormat, or null. */
    public static String getString(String ref, Object... args) {
        String pattern = getString(ref);
        return pattern == null ? null : MessageFormat.format(pattern, args);
    }

    /** Returns the image that ref names, or null when the bundle has no such image. */
    public static Image getImage(String ref) {
        Bundle bundle = bundleOf(ref);
        return bundle == null ? null : bundle.findImage(ref.substring(ref.indexOf(':') + 1));
    }

    private static Bundle bundleOf(String ref) {
        int sep = ref == null ? -1 : ref.indexOf(':');
        return sep < 0 ? null : getBundle(ref.substring(0, sep));
    }
}
