/*
 * Converts timestamp values between their stored text form and a display string, using the date
 * pattern held in the "-2020" property of the where object. One shared instance is created when
 * the class loads, registered with SingletonManager and returned by make. getValue and
 * getDisplayValue both unwrap objects of type "-1027" through the first element of their "-15040"
 * Pair. toInternalValue goes the other way, parsing display text back into a timestamp string
 * through FW_Utility.
 */
package candle.fw.util;

import candle.fw.Accessor;
import candle.fw.AccessorAdapter;
import candle.fw.FW_Utility;
import candle.fw.model.PBased;
import candle.kjr.resource.BundleManager;
import candle.kjr.trace.Unit;
import candle.kjr.util.SingletonManager;
import candle.kjr.util.Typed;

import com.objectspace.jgl.Pair;

import java.util.Date;

/**
 * This accessor converts between internal timestamp strings and their display
 * form, using the date format held in the "-2020" property.
 */
public class TimestampAccessor extends AccessorAdapter
{
	static Unit unit = null;
    private static TimestampAccessor self = new TimestampAccessor();

    /**
     * Private, so the instance built for self is the only one, and it is registered once when the
     * class loads.
     */
    private TimestampAccessor()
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
        // Only objects of type "-1027" are unwrapped; any other obj, including null, is returned
        // unchanged.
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
        String timeString = null;
        if ( obj instanceof Typed && ((Typed)obj).getType().equals("-1027") )
        {
            Object pairVal = ((PBased)obj).getProperty( "-15040" );
            if ( pairVal instanceof Pair )
            {
                Object p1 = ((Pair)pairVal).first;
                // A Date is rendered by ctTimeStampFromDate and any other value by toString, so
                // the text that dateStringFromCTTime reformats below is always in timestamp form.
                if ( p1 instanceof Date )
                {
                    timeString = FW_Utility.ctTimeStampFromDate((Date)p1, true);
                }
                else
                {
                    timeString = p1.toString();
                }
            }
        }
        else
        {
            // On this path obj must be non-null, because it is converted with toString.
            timeString = obj.toString();
        }

        Object[] fmt = (Object[])where.getProperty( "-2020" );
        if ( fmt != null )
        {
            // fmt[0] is first looked up as a resource key; when no resource exists, the raw text
            // itself is used as the pattern.
            String realFmt = BundleManager.getString((String)fmt[0]);
            if ( realFmt == null )
            {
                realFmt = (String)fmt[0];
            }

            ret = FW_Utility.dateStringFromCTTime( timeString, realFmt, true );
            // An empty formatted string is returned as null, the same result as a missing "-2020"
            // format.
            if ( ret != null )
            	if( ret.length() == 0 )
            		ret = null;
        }
        return ret;
    }

    public Object toInternalValue( PBased where, String key, Object pb, String disp )
    {
        Object ret = null;

        Object[] fmt = (Object[])where.getProperty( "-2020" );
        if ( fmt != null )
        {
            String realFmt = BundleManager.getString((String)fmt[0]);
            if ( realFmt == null )
            {
                realFmt = (String)fmt[0];
            }
            try
            {
                Date d = FW_Utility.toDate( disp, realFmt, true );
                String timestamp = FW_Utility.ctTimeStampFromDate(d,true);
                // A null or FW_Utility.InvalidCTTime result leaves ret null, and any exception
                // from parsing also gives null, so callers see null for all input that cannot be
                // parsed.
                if ( timestamp != null && !timestamp.equals(FW_Utility.InvalidCTTime))
                ret = timestamp;
            }
            catch ( Exception e )
            {
                ret = null;
            }
        }
        return ret;
    }


}
