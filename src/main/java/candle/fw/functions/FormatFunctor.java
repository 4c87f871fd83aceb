package candle.fw.functions;

import candle.fw.util.Functor;
import candle.kjr.resource.BundleManager;
import candle.kjr.trace.Unit;

import java.text.MessageFormat;

public class FormatFunctor extends AbstractFunctor
{
    static Unit unit = null;
    
    /**
     * Standard factory constructor
     */
    public FormatFunctor()
    {
    }
    
    public static class Evaluator implements Functor.Evaluator
    {
        public Object execute(Object a_object)
        {
            // Element 0 is the pattern or resource key and the rest are its arguments, e.g.
            // {"{0}-{1}", "a", "b"}. The bundle is tried first. Only if it returns null is
            // MessageFormat used, giving "a-b".
            String r_string = null;
            
            if ((a_object != null) && (a_object.getClass().isArray() == true))
            {
                Object[] objects = (Object[]) a_object;
                
                int length = objects.length;
                
                if (length > 1)
                {
                    // get the format  
                    String format = objects[0].toString();
                    
                    Object[] params = new Object[length - 1];
                    System.arraycopy(objects, 1, params, 0, length - 1);
                    
                    // try getting the string from the resources first
                    r_string = BundleManager.getString(format, params);
                    
                    if (r_string == null)
                    {
                        try
                        {
                            // A malformed pattern gives a null result instead of an exception.
                            r_string = MessageFormat.format(format, params);
                        }
                        catch (IllegalArgumentException ie)
                        {
                            // if it doesn't match the pattern, then we just turn it into a null
                        }
                    }
                }
                else
                {
                    // a format and at least one argument are required
                    throw new IllegalArgumentException();
                }
            }
            else
            {
                // an array of parameters is required
                throw new IllegalArgumentException();
            }
            
            return r_string;
        }
    }
}
