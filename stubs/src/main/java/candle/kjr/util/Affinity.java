/*
 * Stand-in for the runtime library's managed-system affinity: the set of applications
 * (systems), features and versions that a managed system, situation, query, attribute or user
 * covers, kept as a bit mask.
 *
 * Written form: 43 characters, each holding 6 bits in the digits
 * 0-9, A-Z, a-z, '*', '#' (values 0 to 63): 32 characters of system bits, then 9 of feature
 * bits, then 2 of version bits. "#" everywhere in the systems part with nothing else set is the
 * global affinity, "################################00000000000"; the string "*" reads as it.
 *
 * Names: loadApplicationMap reads two properties files from the class path. The affinity file
 * maps each application or feature name (e.g. Windows_OS, Agent_TakeAction) to its affinity
 * string; the products file maps each installed-product code (upper case) to an application
 * name.
 */
package candle.kjr.util;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * An application, feature and version mask.
 */
public class Affinity {

    /** The digits of the written form. */
    static final String DIGITS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz*#";
    static final int SYSTEMS = 32;
    static final int FEATURES = 9;
    static final int VERSIONS = 2;
    static final int LENGTH = SYSTEMS + FEATURES + VERSIONS;
    static final int FULL = 63;

    /** Affinity strings by application or feature name, in name order. */
    private static Map affinities = new TreeMap();
    /** Application names by product code. */
    private static Properties products = new Properties();

    /** The 6-bit digits, systems first. */
    private final int[] digits = new int[LENGTH];

    /**
     * Creates an affinity with nothing set.
     */
    public Affinity() {
    }

    /**
     * Reads an affinity string.
     *
     * @param text the written form, or "*" for the global affinity
     * @throws AffinityException when the string is no affinity
     */
    public Affinity(String text) throws AffinityException {
        if ("*".equals(text)) {
            setAllSystems();
            return;
        }
        if (text == null || text.length() != LENGTH) {
            throw new AffinityException("not an affinity: " + text);
        }
        for (int i = 0; i < LENGTH; i++) {
            digits[i] = DIGITS.indexOf(text.charAt(i));
            if (digits[i] < 0) {
                throw new AffinityException("not an affinity: " + text);
            }
        }
    }

    /** Returns the affinity of every application, with no feature or version. */
    public static Affinity globalAffinity() {
        Affinity global = new Affinity();
        global.setAllSystems();
        return global;
    }

    /** Sets every system bit. */
    public void setAllSystems() {
        fill(0, SYSTEMS, FULL);
    }

    /** Clears every feature bit. */
    public void clearAllFeatures() {
        fill(SYSTEMS, SYSTEMS + FEATURES, 0);
    }

    /** Clears every version bit. */
    public void clearAllVersions() {
        fill(SYSTEMS + FEATURES, LENGTH, 0);
    }

    /** Returns a copy with only the system bits. */
    public Affinity systems() {
        Affinity copy = copy();
        copy.clearAllFeatures();
        copy.clearAllVersions();
        return copy;
    }

    /** Returns a copy with only the feature bits. */
    public Affinity features() {
        Affinity copy = copy();
        copy.fill(0, SYSTEMS, 0);
        copy.clearAllVersions();
        return copy;
    }

    /** Returns true when every system bit is set. */
    public boolean allSet() {
        for (int i = 0; i < SYSTEMS; i++) {
            if (digits[i] != FULL) {
                return false;
            }
        }
        return true;
    }

    /** Returns true when no system bit is set. */
    public boolean allClear() {
        for (int i = 0; i < SYSTEMS; i++) {
            if (digits[i] != 0) {
                return false;
            }
        }
        return true;
    }

    /** Returns true when this has every system bit that the other has. */
    public boolean superSetOf(Affinity other) {
        for (int i = 0; i < SYSTEMS; i++) {
            if ((other.digits[i] & ~digits[i]) != 0) {
                return false;
            }
        }
        return true;
    }

    /** Returns true when this and the other share a system bit. */
    public boolean intersectsWith(Affinity other) {
        for (int i = 0; i < SYSTEMS; i++) {
            if ((other.digits[i] & digits[i]) != 0) {
                return true;
            }
        }
        return false;
    }

    /** Returns true when every bit of this, of any part, is set in the other. */
    public boolean matchSubset(Affinity other) {
        for (int i = 0; i < LENGTH; i++) {
            if ((digits[i] & ~other.digits[i]) != 0) {
                return false;
            }
        }
        return true;
    }

    /** Adds the other's bits to this. */
    public void or(Affinity other) {
        for (int i = 0; i < LENGTH; i++) {
            digits[i] |= other.digits[i];
        }
    }

    /**
     * Returns the name of the application whose system bits are this affinity's. An affinity
     * that is no single known application gets "?" and its systems part.
     */
    public String getApplicationName() {
        Affinity mine = systems();
        for (Iterator it = affinities.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            Affinity app = parse((String) entry.getValue());
            if (app != null && !app.allClear() && mine.equals(app.systems())) {
                return (String) entry.getKey();
            }
        }
        return "?" + mine;
    }

    /**
     * Returns the id of this affinity's application: its product code in lower case, e.g.
     * "knt"; empty when no product has that application.
     */
    public String getApplicationId() {
        String name = getApplicationName();
        for (Iterator it = new TreeMap(products).entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            if (name.equals(entry.getValue())) {
                return ((String) entry.getKey()).toLowerCase();
            }
        }
        return "";
    }

    /**
     * Returns the affinity of an application or feature name.
     *
     * @param name the name
     * @return its affinity; one with nothing set when the name is unknown
     */
    public static Affinity getAffinity(String name) {
        Affinity affinity = parse((String) affinities.get(name));
        return (affinity != null) ? affinity : new Affinity();
    }

    /**
     * Loads the application names from the class path.
     *
     * @param path the folder, with '/' separators
     * @param affinityFile the file of names and their affinity strings
     * @param productsFile the file of product codes and their application names
     */
    public static void loadApplicationMap(String path, String affinityFile, String productsFile) {
        PropertiesLoader loader = new PropertiesLoader();
        affinities = new TreeMap(loader.getProperties(path, affinityFile));
        products = loader.getProperties(path, productsFile);
    }

    /**
     * Returns the applications: a Pair of name and affinity string for each name whose affinity
     * has system bits, in name order.
     */
    public static Array getApplicationMap() {
        Array map = new Array();
        for (Iterator it = affinities.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            Affinity app = parse((String) entry.getValue());
            if (app != null && !app.allClear()) {
                map.pushBack(new Pair(entry.getKey(), entry.getValue()));
            }
        }
        return map;
    }

    /**
     * Returns the applications of the installed products.
     *
     * @param productCodes the installed product codes, upper case; null for none
     * @return a Pair of name and affinity string for each application of those products
     */
    public static Array getInstalledApplicationMap(Array productCodes) {
        Array map = new Array();
        for (Enumeration e = (productCodes != null) ? productCodes.elements() : null;
                e != null && e.hasMoreElements();) {
            String name = products.getProperty((String) e.nextElement());
            String mask = (name != null) ? (String) affinities.get(name) : null;
            Pair entry = new Pair(name, mask);
            if (mask != null && !map.contains(entry)) {
                map.pushBack(entry);
            }
        }
        return map;
    }

    public boolean equals(Object other) {
        if (!(other instanceof Affinity)) {
            return false;
        }
        for (int i = 0; i < LENGTH; i++) {
            if (digits[i] != ((Affinity) other).digits[i]) {
                return false;
            }
        }
        return true;
    }

    public int hashCode() {
        return toString().hashCode();
    }

    /** Returns the written form. */
    public String toString() {
        StringBuffer buf = new StringBuffer(LENGTH);
        for (int i = 0; i < LENGTH; i++) {
            buf.append(DIGITS.charAt(digits[i]));
        }
        return buf.toString();
    }

    /** Returns a copy of this affinity. */
    private Affinity copy() {
        Affinity copy = new Affinity();
        System.arraycopy(digits, 0, copy.digits, 0, LENGTH);
        return copy;
    }

    /** Sets the digits from start up to end to a value. */
    private void fill(int start, int end, int value) {
        for (int i = start; i < end; i++) {
            digits[i] = value;
        }
    }

    /** Reads an affinity string, or returns null when it is missing or no affinity. */
    private static Affinity parse(String text) {
        try {
            return (text != null) ? new Affinity(text) : null;
        } catch (AffinityException e) {
            return null;
        }
    }
}
