/*
 * Reads properties of PBased objects for the framework's accessor machinery and mirrors them into
 * a PBasedTree. getValue strips the "PBASED" prefix from a path and looks that property up on a
 * PBased target, returning null for any other target. getProperties first adds one PBasedModel
 * node for the target under proxyTarget, using the helper's id, label and image. It then adds a
 * child node for each of the target's properties except the two type keys. A single instance is
 * created when the class loads and is registered with SingletonManager, and make hands out that
 * instance.
 */
package candle.fw.model;

import candle.fw.Accessor;
import candle.fw.AccessorAdapter;
import candle.kjr.resource.BundleManager;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.util.SingletonManager;
import candle.kjr.util.Typed;

import com.objectspace.jgl.BinaryPredicate;

import java.util.Enumeration;

/**
 *  A concrete accessor class for PropertySets and their derivatives.
 */
public
class PBasedAccessor
    extends AccessorAdapter {

    public static final String copyright =
        "\n"+
        "Licensed Materials - Property of Sample Vendor\n"+
        "5724-C04\n"+
        "Copyright Sample Vendor 2005 All Rights Reserved\n"+
        "US Government Users Restricted Rights - Use, duplication or\n"+
        "disclosure restricted by GSA ADP Schedule Contract with\n"+
        "Sample Vendor\n";

    static Unit unit = (Unit)null;

    /*********
     Constants
     *********/

    public static final String PBASED_ACCESSOR_PREFIX = "PBASED";

    /*********
     Singleton Construction
     *********/

    private PBasedAccessor() {
        final Function function = (Function)null;
        SingletonManager.add(this);
    }

    public static Accessor make() {
        final Function function = (Function)null;
        // Returns the instance built by the static field initializer, because the constructor is
        // private.
        return self;
    }

    /**
     * @private
     */
    private static PBasedAccessor self = new PBasedAccessor();

    /*********
     Accessor Implementation
     *********/

    public Object getValue(final PBased helper, final String path, final Object target) {
        final Function function = (Function)null;
        Object result = null;
        if ( target instanceof PBased ) {
            result = ((PBased)target).getProperty(
                dropAccessorPrefix(path,PBASED_ACCESSOR_PREFIX),
                true
            );
        }
        return result;
    }

    public Object getProperties(PBasedTree   tree,
                                Object       proxyTarget,
                                PBased       helper,
                                Object       target,
                                BinaryPredicate nodePredicate) {
        final Function function = (Function)null;
        PBasedModel newProxy = null;
        // Nothing is added to the tree when an argument is missing or the helper is hidden, and
        // the caller then gets null.
        if ( tree == null ||
             proxyTarget == null ||
             helper == null ||
             isHidden(helper)
           ) return newProxy;
        String id = null;
        String label = null;
        // The target must implement Typed here. The loop below also casts it to PBased, so it
        // needs both types.
        final String type = ((Typed)target).getType();
        final String path = (String)helper.getProperty("-1020");
        label = (String)helper.getProperty("-1022");
        id = path;
        // The label read from the helper is a key that is resolved through BundleManager before it
        // is stored.
        label = BundleManager.getString(label);
        newProxy = new PBasedModel();
        newProxy.putProperty("-1020", tree.generateUniqueElementId(id));
        newProxy.putProperty("-1022", label);
        // "-1021" holds this node's own class name and "-1021A" holds the target's type. The loop
        // skips these two keys on the target.
        newProxy.putProperty("-1021", newProxy.getClass().getName());
        newProxy.putProperty("-1021A", type);
        newProxy.putProperty("-3000", BundleManager.getImage((String)helper.getProperty("-3000")));
        tree.addEdge(proxyTarget, newProxy, ((Object)null), nodePredicate, null, null);
        //---------
        // Attributes
						 Enumeration e = ((PBased)target).propertyElements();
						 while ( e.hasMoreElements() ) {
								PropertyElement pair = (PropertyElement)e.nextElement();
                                if ( pair.getName().equals("-1021") ||
                                     pair.getName().equals("-1021A") ) continue;
                                // For example, a target of type "T" with a property "x" gives the
                                // child id "T:PBASED.x".
                                id = type + ":" + PBASED_ACCESSOR_PREFIX + '.' + pair.getName();
                                label = pair.getName();
                                // Each property value must be non-null, because toString is called
                                // on it to fill the child's "-1023" value.
                                String value = pair.getValue().toString();
                                PBasedModel attr = new PBasedModel();
                                attr.putProperty("-1020", id);
                                attr.putProperty("-1022", label);
                                attr.putProperty("-1023", value);
                                attr.putProperty("-1021", attr.getClass().getName());
                                attr.putProperty("-1021A", "kfw.LinkSymbol");
                                tree.addEdge(newProxy, attr, ((Object)null), nodePredicate, null, null);
						 }
        //---------
        return newProxy;
    }

}
