/*
 * Tests whether one value's display text contains another's. The Evaluator converts both values
 * through ExpressionHelper, under an optional format, and searches the first for the second.
 */
package candle.fw.functions;

import candle.fw.model.ExpressionHelper;
import candle.fw.util.Functor;
import candle.kjr.trace.Unit;

public class ExpressionScanFunctor extends StringScan
{
    static Unit unit = null;
    
    public ExpressionScanFunctor()
    {
    }
    
    public static class Evaluator implements Functor.Evaluator
    {
        public Object execute(Object a_object)
        {
            Object r_object = new Boolean(false);
            
            if ((a_object != null) && (a_object.getClass().isArray() == true) && (((Object[]) a_object).length >= 2))
            {
                String format = null;
                
                // the format string may be passed as the last parameter
                // to the functor
                if (((Object[]) a_object).length == 3)
                {
                    format = (String) ((Object[]) a_object)[2];
                }
                
                String primary = ExpressionHelper.convertValueToDisplayString(format, ((Object[]) a_object)[0]);
                String secondary = ExpressionHelper.convertValueToDisplayString(format, ((Object[]) a_object)[1]);
                
                // Both display strings must be non-empty. For example, "abcde" and "cd" give true,
                // while an empty search string throws IllegalArgumentException.
                if ((primary == null) || (primary.length() == 0) || (secondary == null) || (secondary.length() == 0))
                {
                    throw new IllegalArgumentException();
                }
                
                // true when the second string occurs in the first
                r_object = new Boolean(primary.indexOf(secondary) >= 0);
            }
            else
            {
                throw new IllegalArgumentException();
            }
            
            return r_object;
        }
    }
}
