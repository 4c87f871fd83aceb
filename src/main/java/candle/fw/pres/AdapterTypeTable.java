package candle.fw.pres;

import candle.fw.model.FactoryBased;
import candle.fw.model.InvalidObjException;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectFactory;
import candle.fw.model.PBasedList;
import candle.fw.model.PropertySet;
import candle.kjr.trace.Unit;

import java.util.Enumeration;

public class AdapterTypeTable implements FactoryBased
{

   static Unit unit = null;


   public AdapterTypeTable()
                     throws InstantiationException
   {
      // Only an initialized table blocks new instances; before initialize sets self, several may
      // be constructed.
      if (self != null)
         throw new InstantiationException();
   }



   /**
    * AdapterTypeTable is a singleton whose instance is
    * created when the table is initialized.
    * <p>
    */
   public Object initialize(MutablePBased def)
                                        throws InvalidObjException
   {
      if (def == null)
         throw new IllegalArgumentException();

      try
      {
         // def must be a PBasedList; any failure, this cast included, becomes InvalidObjException,
         // and types added before it stay in the list.
         Enumeration models = ((PBasedList)def).elements();

         if (models != null)
         {
            while (models.hasMoreElements())
            {
               AdapterType type = (AdapterType)
                   ObjectFactory.make((MutablePBased)
                                    models.nextElement());
               adapterTypes.add(type);
            }
         }
      }
      catch (Exception e)
      {
         throw new InvalidObjException(def);
      }

      // self is set only after every type has loaded.
      self = this;

      return this;
   }




   /**
    * Get a handle to an adapter definition.  The adapterType
    * must match the ID of the factory model.
    * <p>
    */
   public static AdapterType getAdapterType(String  adapterType)
   {
      AdapterType retval = null;

      PropertySet template = new PropertySet();

      template.putProperty("-4000",
                      adapterType);

      // The first type whose "-4000" matches wins, so later duplicates are never returned.
      retval = (AdapterType)adapterTypes.findFirst(template);

      return retval;
   }



   /**
    * Enumerate the adapter types.
    * <p>
    */
   public static Enumeration elements()
   {
      return adapterTypes.elements();
   }



   /**
    * Add the adapterType to the table.
    * <p>
    */
   public static void addAdapterType(AdapterType  type)
   {
      if (type == null)
         throw new IllegalArgumentException();

      // No duplicate check; an added type with an existing "-4000" is shadowed by the earlier one.
      adapterTypes.add(type);
   }


   // Singleton handle instance is static.

   private static AdapterTypeTable self = null;


   // Internal list of types.

   private static PBasedList adapterTypes = new PBasedList();

}
