/*
 * Reads a property through ObjectTypeMgr. The Evaluator takes [target, propertyName], where the
 * target is either an object type name or a Typed object, and returns whatever value ObjectTypeMgr
 * reports.
 */
package candle.fw.functions;

import candle.fw.pres.ObjectTypeMgr;
import candle.fw.util.Functor;
import candle.kjr.trace.Unit;
import candle.kjr.util.Typed;

public class GetPropertyFunctor extends AbstractFunctor
{
    static Unit unit = null;
    
    /**
     * Standard factory constructor
     */
    public GetPropertyFunctor()
    {
    }
    
    public static class Evaluator implements Functor.Evaluator
    {
        public Object execute(Object a_object)
        {
            Object r_result = null;
            
            // parameters must be an array of two elements
            if ((a_object != null) && (a_object.getClass().isArray() == true))
            {
                Object[] parameters = (Object[]) a_object;
                
                if (parameters.length == 2)
                {
                    if (parameters[0] instanceof String)
                    {
                        // A String target is first resolved to its object type by name, and that
                        // type is then queried with a null third argument.
                        r_result = ObjectTypeMgr.getProperty(ObjectTypeMgr.getObjectType((String) parameters[0]),
                                (String) parameters[1], null);
                    }
                    else if (parameters[0] instanceof Typed)
                    {
                        r_result = ObjectTypeMgr.getProperty((Typed) parameters[0], (String) parameters[1]);
                    }
                    else
                    {
                        // Any other target type, a wrong length or a non-array input throws
                        // IllegalArgumentException, and a non-String property name throws
                        // ClassCastException.
                        throw new IllegalArgumentException();
                    }
                }
                else
                {
                    throw new IllegalArgumentException();
                }
            }
            else
            {
                //THING PASSED IS NOT A LIST;  CAN'T DO ANYTHING WITH IT
                throw new IllegalArgumentException();
            }
            
            return r_result;
        }
    }
}
