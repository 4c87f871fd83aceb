/*
 * Supplies one shared accessor whose value lookup ignores the property set and the accessor
 * property name, and reports only the target's own type.
 */
package candle.fw.pres;

import candle.fw.Accessor;
import candle.fw.AccessorAdapter;
import candle.fw.model.PBased;
import candle.kjr.trace.Unit;
import candle.kjr.util.SingletonManager;
import candle.kjr.util.Typed;

public class ObjectTypeAccessor
   extends AccessorAdapter
{
			static Unit unit = null;

   private ObjectTypeAccessor()
   {
		  // Registration happens once, when the static field below builds the single instance
		  // during class initialization.
		  SingletonManager.add(this);
   }

   public static Accessor make()
   {
      // Returns that same instance on every call.
      return self;
   }

   // Returns the type of a Typed target, or null otherwise.
    public Object getValue(PBased propSet,
                           String accessorProperty,
                           Object target)
   {
      String ret = null;
      if (target instanceof Typed)
         ret = ((Typed)target).getType();

      return ret;
   }

   // Member variables.

   private static ObjectTypeAccessor self = new ObjectTypeAccessor();
}
