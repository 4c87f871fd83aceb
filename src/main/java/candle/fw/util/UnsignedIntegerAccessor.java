/*
 * Shows the numeric value inside "-1027" objects as an unsigned number, and parses typed text back
 * into Long values. getDisplayValue takes the first element of the "-15040" Pair and turns strings
 * and Shorts into an Integer. It then reads that Integer as an unsigned 32-bit value and applies
 * the radix and printf rules of the object's "ATTRIBUTE_TYPE" attribute. toInternalValue handles
 * input in the opposite direction and accepts a "0X" hex prefix. One shared instance is created
 * when the class loads and returned by make.
 */
package candle.fw.util;

import candle.fw.Accessor;
import candle.fw.AccessorAdapter;
import candle.fw.model.Attribute;
import candle.fw.model.PBased;
import candle.kjr.trace.Unit;
import candle.kjr.util.SingletonManager;
import candle.kjr.util.Typed;

import com.objectspace.jgl.Pair;

import java.text.DecimalFormat;

/**
 * This accessor displays short and integer values as unsigned integers
 * and parses user input back into Long values.
 */
public class UnsignedIntegerAccessor extends AccessorAdapter
{
	public static final String copyright =
	    "\n" +
	    "Licensed Materials - Property of Example Corp.\n" +
	    "5724-C04\n" +
	    "Copyright Example Corp. 2005 All Rights Reserved\n" +
	    "US Government Users Restricted Rights - Use, duplication or\n" +
	    "disclosure restricted by GSA ADP Schedule Contract with\n" +
	    "Example Corp.\n";

	static Unit unit = null;
    private static UnsignedIntegerAccessor self = new UnsignedIntegerAccessor();

    private UnsignedIntegerAccessor()
    {
        super();
        SingletonManager.add(this);
    }

    /** This method returns the shared instance of this accessor. */
    public static Accessor make()
    {
    	return self;
    }

    /**
     * Values pass through unchanged; only the display text and the parsing of input differ from
     * the stored form.
     */
    public Object getValue( PBased where, String key, Object obj )
    {
        return obj;
    }

    public String getDisplayValue( PBased where, String key, Object obj )
    {
        Object val = null;

        if ( obj instanceof Typed && ((Typed)obj).getType().equals( "-1027" ) )
        {
            val = ((PBased)obj).getProperty( "-15040" );
            if ( val instanceof Pair )
            {
                val = ((Pair)val).first;

                // A non-blank string without the "0X" prefix is parsed with DecimalFormat, which
                // reads only the leading number, and is then truncated to int; a string that
                // cannot be parsed becomes 0. Strings with the prefix stay strings and skip the
                // numeric steps below.
                if ((val instanceof String) && val != null && val.toString().trim().length() > 0)
                	if( !val.toString().startsWith("0X"))
                	{
		                DecimalFormat decFmt = new DecimalFormat();
		                Number number = null;
		                try
		                {
		                    number = decFmt.parse( ((String)val).trim() );
		                }
		                catch ( Exception e )
		                {
		                    number =  new Integer(0);
		                }
	                	//Todo:intValue only!!! long long int???
		                val = new Integer(number.intValue());
                	}

                // A negative Short is moved into the unsigned 16-bit range: -1 becomes 65536 + -1
                // = 65535.
                if (val instanceof Short) {
                    short intVal = ((Short)val).shortValue();
                    if (intVal < 0)
                        //& 0xffff instead of adding?
                        val = new Integer(65536 + intVal);
                    else
                        val = new Integer(intVal);
                }

                if (val instanceof Integer) {
	                	 // Integer.toHexString writes the two's-complement bits as unsigned hex,
	                	 // so reading them back as a long gives the unsigned value: -1 becomes
	                	 // "ffffffff" and then 4294967295.
	                	 long intVal2 = Long.valueOf(Integer.toHexString(((Number)val).intValue()),16).longValue();

                    Attribute attr = (Attribute)((PBased)obj).getProperty( "ATTRIBUTE_TYPE" );


                    // Without an attribute, the signed Integer is kept and printed by toString.
                    if (attr != null) {
                        Number radix = (Number)attr.getProperty( "-16010" );

                        // A missing radix, or radix 10, keeps decimal output and applies only the
                        // printf pattern, and only when "-16008" is present. Any other radix
                        // converts the number first and then runs printf on the resulting string.
                        if (radix == null || (radix != null && 10L == radix.longValue())) {
                            if (attr.containsProperty( "-16008" ))
                                val = attr.applyPrintf( new Long(intVal2), false, true );
                        }
                        else {
                            val = attr.applyRadix( new Long(intVal2), false );
                            //Now run the printf, if one exists
                            if ( attr.containsProperty( "-16008" ))
                                val = attr.applyPrintf( (String)val );
                        }
                    }
                }
            }
        }
        //must make sure the value is really a string to return it
        return val == null ? "" : val.toString();
    }

    public Object toInternalValue( PBased where, String key, Object pb, String disp )
    {
        Object ret = disp;
        DecimalFormat decFmt = null;
        Number number = null;
        // Null or blank input is returned unchanged rather than converted.
        if(disp != null && disp.trim().length() > 0) {
        	// Hex is recognised only with the upper-case "0X" prefix: "0XFF" becomes "255", and
        	// invalid hex digits become "0" before the decimal parse.
        	if( disp.startsWith("0X")) {
        		try
        		{
        			disp = Long.valueOf(new String(disp.substring(2).trim()),16).toString();
        		}
        		catch ( NumberFormatException e )
        		{
        			disp = "0";
        		}
        	}

            decFmt = new DecimalFormat();
            try
            {
                number = decFmt.parse( disp.trim() );
            }
            catch ( Exception e )
            {
                number =  new Integer(0);
            } //Todo:intValue only!!! long long int??? ...and what about 9223372036854775808
            // Any parse failure gives Long 0.
            ret = new Long(number.longValue());
        }
        return ret;
    }
}
