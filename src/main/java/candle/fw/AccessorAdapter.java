package candle.fw;

import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTree;
import candle.kjr.resource.BundleManager;
import candle.kjr.trace.Unit;
import candle.kjr.util.Typed;

import com.objectspace.jgl.BinaryPredicate;

/**
 * Base adapter whose hooks return pass-through or empty results; subclasses override only the
 * hooks they need.
 */
public class AccessorAdapter implements Accessor {
    static Unit unit = null;

    public static Accessor make() {
        return new AccessorAdapter();
    }

    public AccessorAdapter() {
    }

    public String adjustName(MutablePBased pbasedPattern, String propKey, String propValue) {
        String retVal = propKey;
        return retVal;
    }

    /** May override to make change to prop value based upon pattern
     *
     */
    public String adjustValue(MutablePBased pbasedPattern, String propKey, String propValue) {
        String retVal = propValue;
        return retVal;
    }

    public boolean isHidden(PBased pbPattern) {
        boolean retVal = false;
        Object o = pbPattern.getProperty("hidden");
        // Only the exact string "true" marks a pattern hidden; "TRUE" or a Boolean does not.
        if ("true".equals(o)) retVal = true;
        return retVal;
    }

    public boolean isMutable(PBased pattern) {
        boolean retVal = false;
        Object o = pattern.getProperty("mutable");
        // Same rule as isHidden: only the exact string "true" makes the pattern mutable.
        if ("true".equals(o)) retVal = true;
        return retVal;
    }

    /** May override to make change to prop value based upon pattern
     *
     */
    public void setValue(PBased pattern, String propKey, Object item, Object newValue) {
    }

    /** May override to return different value
     *
     */
    public Object getValue(PBased pattern, String propKey, Object item) {
        // The base version always yields null, so getDisplayValue here always returns "".
        Object retVal = null;
        return retVal;
    }

    /** May override to make different String representation
     *
     */
    public String getDisplayValue(PBased pattern, String propKey, Object item) {
        String retVal = "";
        Object rawValue = getValue(pattern, propKey, item);
        // A null raw value shows as an empty string, never as "null".
        if (rawValue != null) retVal = rawValue.toString();
        return retVal;
    }

    public Object toInternalValue(PBased pattern, String propKey, Object item, String displayValue) {
        Object retVal = displayValue;
        return retVal;
    }

    /**
     * Get properties related a particular object, given it's adapter, and
     * add them into current tree.
     *
     *   @param pattern describes the item the adapter can be applied to, and the adapter<br>
     *   @param item the item to check for properties
     *   @return the model added to the tree, or null if nothing was added
     */
    public Object getProperties(PBasedTree currentTree, Object parentNode, PBased pattern, Object item, BinaryPredicate relationshipFunct) {
        PBasedModel retVal = null;
        // Returns null without touching the tree unless tree, parent and pattern are given and the
        // pattern is not hidden.
        if (currentTree != null && parentNode != null && pattern != null && !this.isHidden(pattern)) {
            // The item must implement Typed here, or the cast throws.
            String itemType = ((Typed) item).getType();
            String forId = (String) pattern.getProperty("-1020");
            String forDesc = BundleManager.getString((String) pattern.getProperty("-1022"));
            String forValue = getDisplayValue(pattern, (String) pattern.getProperty("forId"), item);
            PBasedModel pbTmp = retVal = new PBasedModel();
            // The new node's id joins item type and pattern id, e.g. type "A" and id "x" give
            // "A:x".
            pbTmp.putProperty("-1020", itemType + ":" + forId);
            pbTmp.putProperty("-1022", forDesc);
            pbTmp.putProperty("-1023", forValue);
            pbTmp.putProperty("-1021", pbTmp.getClass().getName());
            pbTmp.putProperty("-1021A", "kfw.PropDesc");
            pbTmp.putProperty("-3000", BundleManager.getImage((String) pattern.getProperty("-3000")));
            currentTree.addEdge(parentNode, pbTmp, null, relationshipFunct, null, null);
        }
        return retVal;
    }

    protected String dropAccessorPrefix(String pattern, String propKey) {
        String retVal = pattern;
        int cutLoc = pattern.indexOf('.');
        // Only the first dot splits, e.g. ("a.b.c", "a") gives "b.c"; with no dot or another
        // prefix the pattern is returned unchanged.
        if (cutLoc != -1 && pattern.substring(0, cutLoc).equals(propKey)) {
            retVal = pattern.substring(cutLoc + 1);
        }
        return (retVal);
    }
}
