/*
 * Formats and parses values with an Attribute chosen at run time. fmt[0] of the "-2020" property
 * names the attribute, optionally after an "attribute=" prefix, and the name is first evaluated
 * through a PropertyContextPool. getDisplayValue and toInternalValue share the same lookup steps:
 * they take the pool from the "kfw.CtxPoolRoot" property or from the Workplace navigator, and push
 * a context for a PBased "-1047" value while the name is evaluated. getValue only unwraps "-1027"
 * objects through their "-15040" Pair. One shared instance is created when the class loads and
 * returned by make.
 */
package candle.fw.util;

import candle.fw.Accessor;
import candle.fw.AccessorAdapter;
import candle.fw.model.Attribute;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PropertyContextPool;
import candle.fw.pres.Workplace;
import candle.kjr.trace.Unit;
import candle.kjr.util.SingletonManager;
import candle.kjr.util.Typed;

import com.objectspace.jgl.Pair;

/**
 * This accessor formats the display value and parses the internal value of an instance
 * with an attribute whose name is held in the "-2020" property (optionally prefixed
 * with "attribute="). The name is evaluated against the property context pool before
 * the attribute is looked up.
 */
public class VaryingTypeValueAccessor extends AccessorAdapter
{
	static Unit unit = null;
    private static VaryingTypeValueAccessor self = new VaryingTypeValueAccessor();
    private static final String ATTRIBUTE_KEYWORD = "attribute=";

    private VaryingTypeValueAccessor()
    {
        super();
        SingletonManager.add(this);
    }

    /** This method returns the shared instance of this accessor. */
    public static Accessor make()
    {
    	return self;
    }

    public Object getValue( PBased where, String key, Object obj )
    {
        Object ret = obj;

        // Objects that are not of type "-1027" are returned unchanged.
        if ( obj instanceof Typed && ((Typed)obj).getType().equals("-1027") )
        {
            ret = ((PBased)obj).getProperty("-15040");
            if ( ret instanceof Pair )
            {
                ret = ((Pair)ret).first;
            }
        }
        return ret;
    }

    public String getDisplayValue( PBased where, String key, Object obj )
    {
        String ret = null;
        Object pairVal = null;
        String value = null;

        if ( obj instanceof Typed && ((Typed)obj).getType().equals("-1027") )
        {
            Object pair = ((PBased)obj).getProperty( "-15040" );
            if ( pair instanceof Pair )
            {
                // the actual value
                pairVal = ((Pair)pair).first;
                // The second element of the pair is kept as text to show if formatting fails.
                value = ((Pair)pair).second.toString();
            }
        }
        else
        {
            pairVal = obj;
            // For other objects, the object itself is formatted and its toString is the fallback
            // text, so obj must be non-null here.
            value = obj.toString();
        }

		Object[] fmt = (Object[])where.getProperty( "-2020" );
		if ( fmt != null && fmt.length > 0 )
		{
		    String attrString = (String)fmt[0];

			// Once the prefix is stripped and the rest trimmed, "attribute=price" and "price" name
			// the same attribute.
			if ( attrString.startsWith( ATTRIBUTE_KEYWORD ))
			{
		        // strip off the keyword
				attrString = attrString.substring( ATTRIBUTE_KEYWORD.length() ).trim();
			}
			PropertyContextPool pool = null;
			if ( obj instanceof PBased )
			{
				pool = (PropertyContextPool)((PBased)obj).getProperty("kfw.CtxPoolRoot");
			}
			if ( pool == null )
			{
				pool = Workplace.getWorkplace().getNavigator().getPropertyPool();
			}
			try
			{
				Object threadValue = (obj instanceof PBased) ? ((PBased)obj).getProperty("-1047") : null;
				if (threadValue instanceof PBased)
				{
					// Push, evaluate and pop all run while holding the pool's lock, so another
					// thread using the same pool never sees the pushed context; the finally block
					// pops it even when evaluation throws.
					synchronized (pool)
					{
				        pool.pushContext( new PropertyContextPool.PropertyContext( (PBased)threadValue));
				        try
						{
							attrString = (String)pool.evaluate( attrString );
				        }
						finally
						{
							pool.popContext();
						}
					}
				}
				else
				{
					attrString = (String)pool.evaluate( attrString );
				}
			}
			catch (Exception e)
			{
			    // keep the unevaluated attribute name
			}
			// format the string
			try
		    {
			    // Lookup and formatting share one try block, so any exception from either returns
			    // the fallback text held in value.
			    Attribute attr = Attribute.getAttribute( attrString );

			    // format the display value with the attribute
			    if ( obj instanceof Typed && ((Typed)obj).getType().equals( "-1027") )
	                ret = attr.format( pairVal, false , (MutablePBased)obj);
			    else
	                ret = attr.format( pairVal, false );

                // Empty formatted output is returned as null.
                if ( ret != null )
                    if( ret.length() == 0 )
                        ret = null;
			}
			catch ( Exception e )
			{
			    ret = value;
			}
		}
        // Without a "-2020" entry holding at least one element, the result is null.
        return ret;
    }

    public Object toInternalValue( PBased where, String key, Object pb, String disp )
    {
        Object ret = null;

        // Input is parsed after the same attribute lookup as getDisplayValue, and the result is
        // null when no "-2020" entry exists.
        Object[] fmt = (Object[])where.getProperty( "-2020" );
        if ( fmt != null && fmt.length > 0)
        {
            String attrString = (String)fmt[0];
            if ( attrString.startsWith( ATTRIBUTE_KEYWORD ))
            {
                // strip off the keyword
                attrString = attrString.substring( ATTRIBUTE_KEYWORD.length() ).trim();
            }
			PropertyContextPool pool = null;
			// pb is cast to PBased outside any try block, so it must be a PBased.
			pool = (PropertyContextPool)((PBased)pb).getProperty("kfw.CtxPoolRoot");
			if ( pool == null )
			{
				pool = Workplace.getWorkplace().getNavigator().getPropertyPool();
			}
			try {
				Object threadValue =((PBased)pb).getProperty("-1047");
				if(threadValue instanceof PBased)
				{
					synchronized(pool) {
						pool.pushContext(new PropertyContextPool.PropertyContext((PBased)threadValue));
						try {
							attrString = (String)pool.evaluate(attrString);
						}
						finally {
							pool.popContext();
						}
					}
				}
				else
				{
					attrString = (String)pool.evaluate(attrString);
				}
			}
			catch (Exception e) {
				// keep the unevaluated attribute name
			}
			try
            {
                Attribute attr = Attribute.getAttribute( attrString );

                // "-1027" objects are passed on to unFormat as MutablePBased; other input is
                // unformatted from the text alone.
                if ( pb instanceof Typed && ((Typed)pb).getType().equals( "-1027") )
                {
                    ret = attr.unFormat( disp, (MutablePBased)pb );
                }
                else
                    ret = attr.unFormat( disp );


            }
            catch ( Exception e )
            {
                // If the lookup or the parsing throws, the display text itself is returned as the
                // internal value.
                ret = disp;
            }
        }
        return ret;
    }
}
