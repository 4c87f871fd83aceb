/*
 * Narrows where column functions may be offered. When the context Hashtable holds a
 * BasicEditTableAdapter under "CONTEXT" and that adapter already has the MISSING function, column
 * functions report as unsupported; row functions, a null context and non-Hashtable contexts stay
 * supported.
 */
package candle.fw.functions;

import candle.fw.model.FactoryBased;
import candle.fw.model.InvalidObjException;
import candle.fw.model.MutablePBased;
import candle.fw.pres.adapters.BasicEditTableAdapter;
import candle.kjr.trace.Unit;

import java.util.Hashtable;

public class AbstractSituationFunctor extends AbstractFunctor implements FactoryBased, SituationFunctor
{
    static Unit unit = null;
    
    /**
     * Standard factory constructor
     */
    public AbstractSituationFunctor()
    {
    }
    
    // FactoryBased methods
    public Object initialize(MutablePBased a_pbased) throws InvalidObjException
    {
        Object r_instance = null;
        
        // The override only delegates; the properties copied by the base class drive
        // isColumnFunction below.
        super.initialize(a_pbased);
        
        // return this instance
        r_instance = this;
        
        return r_instance;
    }
    
    public boolean isSupportedInContext(Object a_param)
    {
        boolean r_boolean = true;
        
        // A null or non-Hashtable parameter skips every check and leaves the result true.
        if ((a_param != null) && (a_param instanceof Hashtable))
        {
            Object context = ((Hashtable) a_param).get("CONTEXT");
            
            if ((isColumnFunction() == true) && (context != null) && (context instanceof BasicEditTableAdapter))
            {
                r_boolean = !((BasicEditTableAdapter) context).hasFunction(MISSING_FUNCTOR);
            }
        }
        
        return r_boolean;
    }
    
    static final String MISSING_FUNCTOR = "MISSING";
}
