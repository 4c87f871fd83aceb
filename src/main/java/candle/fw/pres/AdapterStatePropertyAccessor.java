package candle.fw.pres;

import candle.fw.Accessor;
import candle.fw.AccessorAdapter;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTree;
import candle.kjr.resource.BundleManager;
import candle.kjr.trace.Unit;
import candle.kjr.util.SegmentedString;
import candle.kjr.util.SingletonManager;
import candle.kjr.util.Typed;

import com.objectspace.jgl.BinaryPredicate;

/**
 * This accessor is used by the PropertyTable to extract
 * an adapter state from an object that is PBased.
 *
 * <pre>
 * Param Name                   TYPE    Use
 * -----------                  ------  ------------
 * <b>
 * useId                        string  id of state
 *                                      to use (within "-1029")
 *                                      (uses the default
 *                                      id if not
 *                                      present.)
 * </b>
 * </pre>
 */
public class AdapterStatePropertyAccessor extends AccessorAdapter
{

   static Unit unit = null;


   // Constructor is private.  Use make().
   private AdapterStatePropertyAccessor()
   {
     // The single instance registers itself when it is built at class load by the static field
     // below.
     SingletonManager.add(this);
   }

   public static Accessor make()
   {
     // Every caller shares one instance; the class holds no per-call state.
     return self;
   }


   /**
    * get the corresponding state property in an object
    * with this accessor
    */
   public Object getValue(PBased definition, String defaultId,
                          Object boundObject) {
     Object value     = null;
     // A "useId" in the definition overrides defaultId.
     String accessId = (String)definition.getProperty("useId", defaultId);
     if (boundObject instanceof PBased)
     {
       // "-1022" is the one id read from the bound object itself; every other id, null included,
       // is read from its "-1029" state. Bound objects that are not PBased yield null.
       if (accessId == null || !accessId.equals("-1022"))
       {
         PBased state = (PBased) ((PBased)boundObject).getProperty("-1029");
         if (state != null)
           value = state.getProperty(accessId, true);
       }
       else
       {
         value = ((PBased)boundObject).getProperty(accessId, true);
       }
     }
     return value;
   }

   /**
    * set the corresponding state property in an object
    * with this accessor.
    */
   public void setValue(PBased definition, String defaultId,
                        Object boundObject,
                        Object newValue) {
     String accessId     = (String)definition.getProperty("useId", defaultId);
     if (boundObject instanceof MutablePBased)
     {
       // Writing "-1022" also sets "-4203" in the state, when a state exists.
       if (accessId != null && accessId.equals("-1022"))
       {
         // this is a special case; this property is put in the adapter,
         // not in the adapter's state
         MutablePBased adaptersProps = (MutablePBased)boundObject;
         adaptersProps.putProperty(accessId, newValue, true);
         MutablePBased state = (MutablePBased)((PBased)boundObject).getProperty("-1029");
         if (state != null)
           state.putProperty("-4203", Boolean.TRUE, true);
       }
       else
       {
         MutablePBased state = (MutablePBased)((PBased)boundObject).getProperty("-1029");
         if (state != null)
         {
           // With no "-1029" state the value is dropped; bound objects that are not MutablePBased
           // are ignored.
           state.putProperty(accessId, newValue, true);
           // flag the state as changed for these properties
           if ("-4205".equals(accessId))
             state.putProperty("-4203", Boolean.TRUE, true);
           // "-4205" marks "-4203" and "-4210" marks "-4209"; other ids set no flag.
           if ("-4210".equals(accessId))
             state.putProperty("-4209", Boolean.TRUE, true);
         }
       }
     }
     return;
   }

   /**
    * get properties of the state with this accessor
    */
   public Object getProperties(PBasedTree state,
                            Object userContext,
                            PBased definition,
                            Object boundObject,
                            BinaryPredicate predicate) {
     PBasedModel returnedDesc = null;

     // Returns null and adds nothing when state, userContext or definition is null, or the
     // definition is hidden.
     if ((state != null) && (userContext != null) && (definition != null) &&
         !isHidden(definition))
     {
        // boundObject must be both Typed and PBased, or a ClassCastException is thrown.
        String useType = ((Typed)boundObject).getType();

        String title   = BundleManager.getString((String)definition.getProperty("-1022"));
        String useId   = (String)definition.getProperty("-1020");
        String caption = getDisplayValue(definition, (String)definition.getProperty("forId"), boundObject);

        // For the implementation of this node
        Object prevCaption = ((PBased)boundObject).getProperty("-1020A");
        // Type "Table" with id "Cols" gives "Table:Cols"; if the bound object has "-1020A", that
        // value is the first segment and this one is pushed behind it.
        Object nameCaption = new StringBuffer().append(useType).append(":").append(useId);
        if (prevCaption != null )
        {
          SegmentedString combinedCaption = new SegmentedString(prevCaption.toString());
          combinedCaption.pushBack(nameCaption.toString());
          nameCaption = combinedCaption;
        }

        // Create a description
        returnedDesc = new PBasedModel();
        returnedDesc.putProperty("-1020", nameCaption.toString() );
        returnedDesc.putProperty("-1022", title);
        returnedDesc.putProperty("-1023",  caption);
        returnedDesc.putProperty("-1021", returnedDesc.getClass().getName());
        returnedDesc.putProperty("-1021A", "kfw.PropDesc");
        String iconLocation = (String)definition.getProperty("-3000");
        returnedDesc.putProperty("-3000", BundleManager.getImage(iconLocation));

        // Add it to the tree
        state.addEdge(userContext, returnedDesc, null, predicate, null, null);
     }

     return returnedDesc;

   }
   private static AdapterStatePropertyAccessor self = new AdapterStatePropertyAccessor();
}
