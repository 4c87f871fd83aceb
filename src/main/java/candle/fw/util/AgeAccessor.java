package candle.fw.util;

import candle.fw.Accessor;
import candle.fw.AccessorAdapter;
import candle.fw.model.PBased;
import candle.fw.resources.KfwBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;
import candle.kjr.util.SingletonManager;
import candle.kjr.util.Typed;

import com.objectspace.jgl.Pair;

import java.util.StringTokenizer;

/**
 * An accessor that converts an age in minutes to and from its display text
 */
public class AgeAccessor extends AccessorAdapter
{
	static Unit unit = null;

	/**
	 * This single eager instance registers itself with SingletonManager, and make always returns
	 * it.
	 */
	private static AgeAccessor self = new AgeAccessor();

	Bundle bundle;
	/**
	 * Instances of this class must be obtained by using the
	 * <code>make</code> method
	 */
	private AgeAccessor()
	{
		Object marker = null;
		SingletonManager.add(this);
		bundle = KfwBundle.getBundle();
	}

	/**
	 * Returns an instance of this class
	 */
	public static Accessor make()
	{
		Object marker = null;
		return self;
	}

	/**
	 * Returns the number of minutes for the passed display text, or null
	 * if it is zero
	 * @param targetEntity the target entity being operated on
	 * @param context the context in which the event is invoked
	 */
	public Object toInternalValue(PBased targetEntity, String targetProperty, Object context,  String newValue)
	{
		// Look at the comma separated parts of the value, each of which
		// should be a number followed by a day, hour or minute word
		Object marker = null;
		String val = newValue;
		int minutes = 0;

		// Parts are comma separated, each a number followed by a day, hour or minute word from the
		// bundle. Example: days 2, hours 3, minutes 5 gives 2*1440 + 180 + 5 = 3065.
		StringTokenizer st = new StringTokenizer(val, ",");

		while (st.hasMoreTokens())
		{
			String token = st.nextToken();

			if ((token.indexOf(bundle.getString("KFWj132")) >= 0) ||
					(token.indexOf(bundle.getString("KFWj133")) >= 0))
			{
				StringTokenizer tok = new StringTokenizer(token, " ");
				// The first word of the part must be an integer, or new Integer throws
				// NumberFormatException.
				minutes += (60*24)*((new Integer(tok.nextToken())).intValue());
			}

			else if ((token.indexOf(bundle.getString("KFWj134")) >= 0) ||
					(token.indexOf(bundle.getString("KFWj135")) >= 0))
			{
				// The part is trimmed so that the space after the comma does not hide the number.
				StringTokenizer tok = new StringTokenizer(token.trim(), " ");
				minutes += 60*((new Integer(tok.nextToken())).intValue());
			}
			else if ((token.indexOf(bundle.getString("KFWj136")) >= 0) ||
					(token.indexOf(bundle.getString("KFWj137")) >= 0))
			{
				StringTokenizer tok = new StringTokenizer(token.trim(), " ");
				minutes += ((new Integer(tok.nextToken())).intValue());
			}
		}

		Object valueToReturn = null;
		// A total of zero, including text with no recognised words, is returned as null.
		if (minutes == 0)
		{
			valueToReturn = null;
		}
		else
		{
			valueToReturn = new Integer(minutes);

		}

		return valueToReturn;
	}

	/**
	 * Returns a string value
	 * @param targetEntity the target entity being operated on
	 * @param value the value to display
	 */
	public String getDisplayValue(PBased targetEntity, String targetProperty, Object value)
	{
		Object marker = null;
		String stringForm = value.toString();

		// The minute count comes from the first element of the Pair stored under "-15040" on a
		// value of type "-1027"; otherwise it is the value itself, such as the Integer that
		// toInternalValue returns.
		if ((value instanceof Typed) && ((Typed)value).getType().equals("-1027"))
		{
			Object displayQueue = ((PBased)value).getProperty("-15040");
			if (displayQueue instanceof Pair)
			{
				stringForm = ((Pair)displayQueue).first.toString();
			}
		}

		marker = null;

		StringBuffer displayString = new StringBuffer();
		int totalMin = new Integer(stringForm).intValue();

		// These two extremes are special values: MAX_VALUE maps to a bundle text and MIN_VALUE to
		// an empty string.
		if (totalMin == Integer.MAX_VALUE)
		{
			return bundle.getString("KFWz001800");
		}
		else if (totalMin == Integer.MIN_VALUE)
		{
			return "";
		}

		int days, hours, minutes;
		// Example: 1505 breaks down as 1 day (1440), 1 hour (60) and 5 minutes. A count of exactly
		// 1 picks the singular key. Zero days or hours are omitted, but minutes always appear, so
		// 120 gives the hours part followed by a zero-minute part.
		days = totalMin / (60*24);
		if (days > 0)
		{
			if (days == 1)
			{
				displayString.append(bundle.getString("KFWj140", new Long(days)));
			}
			else
			{
				displayString.append(bundle.getString("KFWj141", new Long(days)));
			}
			displayString.append(", ");
			totalMin -= (days*60*24);
		}

		hours = totalMin / (60);
		if (hours > 0)
		{
			if (hours == 1)
			{
				displayString.append(bundle.getString("KFWj142", new Long(hours)));
			}
			else
			{
				displayString.append(bundle.getString("KFWj143", new Long(hours)));
			}

			displayString.append(", ");
			totalMin -= (hours*60);
		}

		minutes = totalMin;
		if (minutes >= 0)
		{
			if (minutes == 1)
			{
				displayString.append(bundle.getString("KFWj144", new Long(minutes)));
			}
			else
			{
				displayString.append(bundle.getString("KFWj145", new Long(minutes)));
			}
		}

		return displayString.toString();
	}

}
