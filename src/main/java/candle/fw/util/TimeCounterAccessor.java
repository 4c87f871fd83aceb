package candle.fw.util;

import candle.fw.Accessor;
import candle.fw.AccessorAdapter;
import candle.fw.model.PBased;
import candle.fw.pres.ObjectTypeMgr;
import candle.fw.resources.KfwBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Client;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.util.SingletonManager;
import candle.kjr.util.Typed;

import com.objectspace.jgl.Pair;

import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;

/**A time counter value is a number stored in the repository as a certain number of seconds.
 * This value is commonly displayed as a converted hour/minute/second string similar to
 * the java.sql.Time format.  For example, 1500 seconds would be "00:25:00".
 * <p> This accessor provides the ability to display and enter this information in terms of
 * seconds, minutes, hours, and days conversions.

 * <p> Values up to the time of a day (i.e. < 86400 seconds) will be formatted as a colon
 * separated hour:minutes:seconds string.  Values of 86400 and more (i.e an entire day's worth
 * of seconds) are displayed and entered in terms of days.
 * <p> The decimal point text used for day based time delta values is governed by the specified
 * property value for the formal classification ID "-2020".
 * */

public class TimeCounterAccessor extends AccessorAdapter{
	static Unit unit = null;

	/**
	 * Command-line check that converts a display string to the internal value and back under the
	 * given locale.
	 */
	public static void main(String[] args)
	{
		// Bypass use of kfw stream properties by Unit instances...
		CNPGlobalAppContext.setBrowserClient(false);
		Client.initialize(null);

		/** value to convert      */
		String value = null;
		/** language code to use  */
		String language = null;
		/** country code to use   */
		String country = null;
		switch(args.length)
		{
			case 1:
				value = args[0];
				language = "en";
				country = "US";
				break;
			case 2:
				value = args[0];
				language = args[1];
				country = "";  // use default country
				break;
			case 3:
				value = args[0];
				language = args[1];
				country = args[2];
				break;
			default:
				System.out.println("Usage: TimeCounterAccessor <display-formatted value to process> [<language> [<country>]]");
				Function.terminate();
				System.exit(1);
		}

		System.out.println("Setting locale to: "+language+"_"+country);
		// Changes the JVM default locale, which the NumberFormat and MessageFormat parsing below
		// depends on.
		Locale.setDefault(new Locale(language,country));
		ObjectTypeMgr.getPackages();

		Object internalVal = ObjectTypeMgr.toUnformattedProperty("kfw.TimeCounter", "-15040", "IGNORED", value);
		System.out.println("toInternalValue("+value+")="+internalVal);

		String  displayVal = ObjectTypeMgr.getFormattedProperty("kfw.TimeCounter", "-15040", internalVal);
		System.out.println("getDisplayValue("+internalVal+")="+displayVal);

		Function.terminate();
		System.exit(0);
	}


	/** private member bundle  */
	private static Bundle bundle =  KfwBundle.getBundle();
	/** private member array of accepted input formats  */
	private static String patterns[] = {
		  "[" + bundle.getString( "KFWj140" ) + "]",
			"[" + bundle.getString( "KFWj141" ) + "]",
			"[" + bundle.getString( "KFWj141A" ) + "]",
			"[" + bundle.getString( "KFWj141B" ) + "]",
			"[" + bundle.getString( "KFWj141C" ) + "]"
			};



	/** private constructor for singleton semantics requires access via make() method
	 */
	private TimeCounterAccessor() {
		SingletonManager.add(this);
	}

	/** Returns the singleton instance of this accessor.
	 * @return Accessor static instance object
	 */
	public static Accessor make() {
		return self;
	}

	/** no-op function definition for storing of modified field value attribute values
	 * to associated result object.
	 * @param factoryObjI   PBased object to receive computed value data
	 * @param fieldIdI      String containing specific field within result object.
	 * @param valueI        Object containing new modified field value attribute value.
	 * @param objAccessorI  optional Object definition referencing field-specific access object,
	 *                      i.e. reverts to default get..Value invocations.
	 */
	public void setValue(PBased factoryObjI, String fieldIdI, Object valueI, Object objAccessorI) {
		// do nothing
	}

	/** Attempt to generate meaningful field value
	 * @param obPBased   PBased object to receive computed value data
	 * @param fieldIdI      String containing specific field within result object.
	 * @param defaultValueI Object containing default field value attribute value.
	 * <br> This object value contains any optional attribute default value defined in the
	 * formal field attribute definition string.
	 */
	public Object getValue(PBased obPBased, String fieldIdI, Object defaultValueI)
	{
		Object rtn = defaultValueI;
		// For a table reference the first element of the Pair is returned; other values are
		// returned unchanged.
		if(defaultValueI instanceof Typed && ((Typed)defaultValueI).getType().equals("-1027")) // Persistent Table Reference
		{
			// indirect reference to the human readable value
			rtn = ((PBased)defaultValueI).getProperty("-15040");  // PRIMARY_UNFORMATTED_VALUE in kfw
			if(rtn instanceof Pair)
			{
				Object obKey  = ((Pair)rtn).first;
				rtn  = obKey;
			}
		}

		return rtn;
	}

	/**Converts a number of seconds to an hh:mm:ss format or to a days format depending on the number of seconds.
	* @param uid PBased object providing the decimal point precision property "-2020"
	* @param fieldIdI String containing specific field within result object.
	* @param value Object holding the number of seconds
	* @return formatted display string; the input text if it is not a number
	*/
	public String getDisplayValue(PBased uid, String fieldIdI, Object value)
	{
		String rtn = "";
		// value must be non-null.
		String secsStr = value.toString();
		if(value instanceof Typed && ((Typed)value).getType().equals("-1027")) // Persistent Table Reference
		{
			// indirect reference to the human readable value
			Object tmp = ((PBased)value).getProperty("-15040");  // PRIMARY_UNFORMATTED_VALUE in kfw
			if(tmp instanceof Pair)
			{
				// Takes the second element of the Pair, unlike getValue, which takes the first.
				secsStr = (String)(((Pair)tmp).second);
			}
		}

		String sqlStr = "["+secsStr+"]";

		// Bracketing both the pattern and the input makes the closing ']' take part in the match,
		// so text with anything after the number is not parsed as a number.
		MessageFormat fmt = new MessageFormat("[{0,number}]");

		boolean succes = false;
		double secs = 0;
		try{
			Object[] vals = fmt.parse(sqlStr);
			secs = ((Number)vals[0]).doubleValue();
			succes=true;
		}catch(Exception e){
			// Exceptions expected here
		}
		if(!succes) {							// the display value cannot be parsed into a number (i.e is a descriptive string)
			rtn = secsStr;						// just return the string no math required
		} else if(secs >= 86400) {
			double hrs = secs / 3600.00;
			double dys = 0;
			int precision = 0;
			Object[] props = (Object[])uid.getProperty("-2020");	// DECIMAL_POINT_PRECISION Classification = Display Preferences
			if(props != null)
			{
				if(props[0] instanceof String)
				{
					precision = (Integer.valueOf((String)props[0])).intValue();
				}
			}
			if(precision > 0)
			{
				int mult = (int)Math.pow(10,precision);
				dys = Math.floor(hrs/24.00*mult)/mult;
			}
			else
			{
				dys = Math.floor(hrs/24.00);
			}
			// Exactly 1.0 days uses KFWj140; only larger values use KFWj141.
			if(dys>1.0) {
				rtn = bundle.getString("KFWj141",new Double(dys));
			} else {
				rtn = bundle.getString("KFWj140",new Double(dys));
			}
		} else {
			long longSecs = 0;
			String secsAppend = "";
			// Re-parses just the integer part in the default locale and appends the rest: 1500.5
			// gives "00:25:00.5" under en_US.
			NumberFormat nFormat = NumberFormat.getNumberInstance();
			ParsePosition pPos = new ParsePosition(0);
			try{
				// parse the leading integer number of seconds
				nFormat.setParseIntegerOnly(true);
				longSecs = nFormat.parse(secsStr,pPos).longValue();
				secsAppend = secsStr.substring(pPos.getIndex()); // keep any trailing text
			}catch (Exception e){
				// leave secs and secsAppend at function's initialized values
			}
			// return the time in hh:mm:ss format
			StringBuffer rtnSB = new StringBuffer();
			// 3725 s gives 1 h, 2 min, 5 s, i.e. "01:02:05". Hours stay below 24 because larger
			// values take the days branch.
			long hrs = (longSecs) / 3600;
			long remainder = ((longSecs)% 3600);
			long min = remainder / 60;
			long sec = remainder % 60;
			rtnSB.append(((hrs  < 10)?"0":"")).append(hrs).append(((min  < 10)?":0":":")).append(min).append(((sec  < 10)?":0":":")).append(sec).append(secsAppend);
			rtn = rtnSB.toString();
		}
		return rtn;
	}

	/**Converts the entered text to the stored number of seconds.
	* The input is matched against the day based and the time based patterns in turn.
	* @param uid PBased object providing the decimal point precision property "-2020"
	* @param fieldIdI String containing specific field within result object.
	* @param valueO unused
	* @param stringI String containing new field value attribute value.
	* @return Object number of seconds as string; stringI unchanged if no pattern matches
	*/
	public Object toInternalValue(PBased uid, String fieldIdI, Object valueO, String stringI)
	{
		Object rtn = null;
		// The user input can be in a days format (decimal number of days)
		// or in a time format of up to three components, e.g. HH:MM:SS

		String secstr = stringI;
		// Input and patterns are both lower-cased, so literal text in the patterns matches in any
		// case.
		String tmpIn = "[" + secstr.toLowerCase() + "]";
		Object[] vals = {new Integer(0),new Integer(0),new Integer(0)};
		int whichPat = -1;
		// The first pattern that parses wins, so order matters. Indexes 0 and 1 are read as days,
		// the rest as up to three time components.
		for(int i = 0; i < patterns.length; i++){
			try{
				String patstr = patterns[i].toLowerCase();
				MessageFormat fmt = new MessageFormat(patstr);
				vals = fmt.parse(tmpIn);
				whichPat = i;
				break;
			}catch(Exception e){
				// Exceptions expected	- need to continue trying to parse
			}
		}
		if(whichPat < 0) {					// the input value cannot be parsed
			rtn = stringI;						// just return the original string unmodified
		} else if(whichPat <2 && vals[0] instanceof Number) {
			// the input parsed using the "decimal day" format
			double dys = Math.abs(((Number)vals[0]).doubleValue());
			// Only values above one day are cut to the precision; 0.5 days stays exact as 43200.
			if(dys > 1)
			{
				Object[] props = (Object[])uid.getProperty("-2020");	// DECIMAL_POINT_PRECISION Classification = Display Preferences
				int precision = 0;
				if(props != null)
				{
					if(props[0] instanceof String)
					{
						precision = (Integer.valueOf((String)props[0])).intValue();
					}
				}
				if(precision > 0)
				{
					int mult = (int)Math.pow(10,precision);
					dys = Math.floor(dys*mult)/mult;
				}
				else
				{
					dys = Math.floor(dys);
				}
			}
			// 1.57 days at precision 1 becomes 1.5, then 129600 seconds.
			dys *= 86400;	// 60*60*24 sec per day
			NumberFormat nFormat = NumberFormat.getNumberInstance();
			// No grouping, so the result reads back as a plain number: "129600", not "129,600".
			nFormat.setGroupingUsed(false);
			rtn = nFormat.format(dys);
		} else {
			// collect the leading numeric components (at most three)
			double[] parts = {0, 0, 0};
			int count = 0;
			// Collection stops at the first non-numeric value; with none, the input is returned
			// unchanged.
			for(int i = 0; i < vals.length && i < parts.length && vals[i] instanceof Number; i++) {
				parts[count++] = Math.abs(((Number)vals[i]).doubleValue());
			}
			NumberFormat nFormat = NumberFormat.getNumberInstance();
			nFormat.setGroupingUsed(false);
			switch(count) {
				case 1:		// seconds
					rtn = nFormat.format(parts[0]);
				break;
				case 2:		// minutes, seconds
					// "25:30" gives 25*60+30 = 1530.
					rtn = nFormat.format(parts[0]*60 + parts[1]);
				break;
				case 3:		// hours, minutes, seconds
					// "1:02:05" gives 3600+120+5 = 3725.
					rtn = nFormat.format(parts[0]*3600 + parts[1]*60 + parts[2]);
				break;
				default:
					rtn = stringI;
				break;
			}
		}
		return rtn;
	}


	/** singleton instance	 */
	private static TimeCounterAccessor self = new TimeCounterAccessor();
}
