package candle.fw.pres;

import candle.fw.model.FactoryBased;
import candle.fw.model.InvalidObjException;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectCloneHelper;
import candle.fw.model.ObjectFactory;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PropertySet;
import candle.fw.util.CNPAppContext;
import candle.kjr.trace.Unit;

/**
 * Built by ObjectFactory from a definition; after initialize it also holds the application's
 * resource groups.
 */
public class AdapterType extends PBasedModel
                         implements FactoryBased
{

   static Unit unit = null;

   private ResourceGroup resourceGroup;
   private ResourceGroup folderResourceGroup;


   /**
    * Factory method used to make the object.
    * <p>
    */
   public Object initialize(MutablePBased def)
                                        throws InvalidObjException
   {
      if (def == null)
         throw new NullPointerException();

      // Get the properties from the model.

      setProperties(def.getProperties());

      // Construct a resource group for the application.  The name
      // of the group is the key for retrieving the localized image and
      // text from the properties files.

      MutablePBased state = (MutablePBased)
                     getProperty("-1031");

      // "-1031" is replaced in place, so after initialize it holds the ResourceGroup rather than
      // its definition.
      if (state != null)
      {
         // These class names make ObjectFactory.make build a ResourceGroup from the state.
         state.putProperty("-1021",
                   "candle.fw.pres.ResourceGroup");
         state.putProperty("-1021A",
                   "kfw.ResourceGroup");

         resourceGroup = (ResourceGroup)
                         ObjectFactory.make(state);

         // Save the resource group in the properties.
         putProperty("-1031", resourceGroup);

         // Create the FOLDER resource group
         String groupName = new StringBuffer().append((String) state.getProperty("-1020")).
              append("FOLDER").toString();
         // The folder group's name is the state's "-1020" value plus "FOLDER", e.g. "App" gives
         // "AppFOLDER".
         String applID =       (String) state.getProperty("-1028");
         folderResourceGroup = new ResourceGroup(groupName, applID);
      }

      return this;
   }




   /**
    * Return a top level adapter for the model.
    * <p>
    * @param appCtx the application context.
    */
   public Adapter createAdapter(CNPAppContext appCtx)
   {
      Adapter retval = null;
      // appCtx must be non-null; it is read outside the try.
      String windowName = appCtx.getWindowName();
      try {
         // Make a deep clone of the default adapter definition and
         // store the window name in its state property.
         MutablePBased adapterClone = (MutablePBased)
            ObjectCloneHelper.cloneDeep((MutablePBased)getAdapterDefaultDef());

         if (windowName != null)
         {
            MutablePBased stateprop = (MutablePBased)adapterClone.getProperty("-1029");
            if (stateprop == null)
               stateprop = new PropertySet();
            stateprop.putProperty("-20002", windowName);
            adapterClone.putProperty("-1029", stateprop);
         }

         // Any failure, including a missing default definition, makes the method return null.
         retval = (Adapter) ObjectFactory.make(adapterClone);
      } catch (Exception e) {}

     return retval;
   }




   /**
    * Return the PBased definition of the adapter type.
    * In the case of the adapter type table, the
    * definition is a factory.
    * <p>
    */
   public PBased getAdapterTypeDef()
   {
      // The type is its own definition, since it is also the factory.
      PBased typeDef = this;
      return typeDef;
   }



   /**
    * Return the PBased definition of the root adapter in this model.
    * <p>
    */
   public PBased getAdapterDefaultDef()
   {
      PBased adapterModel = (PBased)getProperty("-4060");
      return adapterModel;
   }




   /**
    * Return the class type of the factory.
    * <p>
    */
   public String getAdapterType()
   {
      return (String)getProperty("-4000");
   }




   /**
    * Return the adapter's persistent state.
    * <p>
    */
   public MutablePBased getState()
   {
      return (MutablePBased) getProperty("-1029");
   }




   /**
    * Get the applID for this adapter factory.
    * <p>
    */
   public String getApplID()
   {
      return (String)getProperty("-1028");
   }



   /**
    * Get the model format for this adapter factory.
    * <p>
    */
   public String getModelFormat()
   {
      return (String)getProperty("-1010");
   }




   /**
    * Return reference to the application's resource group.
    * <p>
    */
   public ResourceGroup getResourceGroup()
   {
      return resourceGroup;
   }

   /**
    * Return reference to the application's Folder resource group.
    * <p>
    */
   public ResourceGroup getFolderResourceGroup()
   {
      return folderResourceGroup;
   }

}
