package candle.fw.util;

import candle.fw.Accessor;
import candle.fw.AccessorAdapter;
import candle.fw.FW_Utility;
import candle.fw.model.PBased;
import candle.fw.model.PropertyContextPool;
import candle.fw.model.PropertySet;
import candle.fw.pres.Workplace;
import candle.kjr.resource.BundleManager;
import candle.kjr.trace.Unit;
import candle.kjr.util.SingletonManager;
import candle.kjr.util.Typed;

import com.objectspace.jgl.Pair;

import java.util.Date;

/**
 * An encoded attribute accessor.
 * A type of accessor which can be used to present unfriendly database values
 * as user friendly presentation in the UI.
 */
public class EncodedValueAccessor extends AccessorAdapter
{
   static Unit unit = null;
   private static final String CMD_EVALUATE = "$EVAL";
   private static final String CMD_GET_RESOURCE = "$GETRES";

	/**
	 * The private constructor registers the single instance with SingletonManager. The only
	 * instance is self.
	 */
	private EncodedValueAccessor()
	{
      SingletonManager.add(this);
	}


 	public static Accessor make()
	{
		return self;
	}


	/**
	 * Get the value accessor.
	 * If the value object holds a value pair, the first element of the pair is returned.
	 * @param self the symbol
	 * @param key the attribute
    * @param valueObject
	 * @return the value to persist
	 */
	 public Object getValue( PBased	self
                          , String	key
                          , Object	valueObject)
	{
		Object value =	valueObject;

		// Only "-1027" typed objects are unwrapped. Their "-15040" property is returned, reduced
		// to the pair's first element when it is a Pair. Any other object is returned unchanged.
		if ((valueObject instanceof Typed) && (((Typed)valueObject).getType().equals("-1027")))
		{
			//Get value pair, need to break out from pair
			value = ((PBased)valueObject).getProperty("-15040");

			if (value instanceof Pair)
				value = ((Pair)value).first;
		}
		return value;
	}


	/**
	 * Display value accessor.
	 * This accessor can update the display value accordingly to user
	 * presentation
	 * @param self the symbol which points to the attribute
	 * @param key the symbol attribute
    * @param valueObject
	 * @return The presentation value
	 */
	public String getDisplayValue( PBased	self
                                , String	key
                                , Object	valueObject)
	{
		String  value		   		= null;
		String	presentationValue = null;
		Object  obj	 				= null;

		if ((valueObject instanceof Typed) && (((Typed)valueObject).getType().equals("-1027")))
		{
			//Get value pair, need to break out from pair
			obj = ((PBased)valueObject).getProperty("-15040");

			if (obj instanceof Pair)
			{
				Object	firstObj	= ((Pair) obj).first;

				// Dates are turned into a timestamp string, so the lookup key below is in that
				// form rather than Date.toString().
				if (firstObj instanceof Date)
					value = FW_Utility.ctTimeStampFromDate((Date) (firstObj));
				else
					value = firstObj.toString();					// Should be the internal value

				if (((Pair) obj).second != null)
					((Pair) obj).second.toString();				// Should be the presentation value
			}
		}
		else
		{
			value 			 = valueObject.toString();		    // Attribute real value
			presentationValue = value;
		}

	   PropertySet pixelMap	= new PropertySet();
		// Each "-2020" entry must contain "=". It is split at the first "=", and both halves are
		// trimmed. An entry without "=" makes substring(0, -1) throw.
		Object []	sEvalData =	(Object[]) self.getProperty("-2020");

		if (null != sEvalData)
		{

			for	(int i=0;i<sEvalData.length;i++)
			{

				String slotValue = (String)sEvalData[i];
				int  tmp = slotValue.indexOf("=");
				String key1 = slotValue.substring(0, tmp);
				String value1 = slotValue.substring(tmp + 1);

				pixelMap.putProperty(key1.trim(),value1.trim());
			}
		}

		// The shown mapping is looked up by the internal value. The method returns null when no
		// entry matches.
		presentationValue	= (String)pixelMap.getProperty(value);

		if (null	!=	presentationValue)
		{

			// A $EVAL result is evaluated in the object's "kfw.CtxPoolRoot" pool, or in the
			// navigator's pool when that is absent. Any exception yields null. $GETRES text is
			// read from the resource bundle.
			if (presentationValue.startsWith(CMD_EVALUATE))
			{

				 //	Pare	off	the	command	and return	remainder as result - this will succeed	because	index is checked.
											PropertyContextPool	pool =	(valueObject instanceof PBased) ? (PropertyContextPool)	((PBased)	valueObject).getProperty("kfw.CtxPoolRoot") : null;

											if (null	==	pool)	pool = (PropertyContextPool)	Workplace.getWorkplace().getNavigator().getPropertyPool();
											try{ presentationValue  = (String)	pool.evaluate(presentationValue.substring(CMD_EVALUATE.length()).trim());}
											catch (Exception	x)	{ presentationValue	= null; }
			}
	  else if (presentationValue.startsWith(CMD_GET_RESOURCE))
		 presentationValue = BundleManager.getString(presentationValue.substring(CMD_GET_RESOURCE.length()).trim());
	}

		return presentationValue;
	}


/**
 * Maps a presentation value back to its internal value.
 */
 public Object toInternalValue( PBased	self
                              , String	key
                              , Object	valueObject
                              , String	action)
 {
	 String value =	null;

	 // This builds the reverse map, from presentation text to key. Commands are resolved first so
	 // that keys match the text the user saw. A failed $EVAL leaves the unevaluated text as the
	 // key, and null results are skipped.
	 PropertySet pixelMap	= new PropertySet();
	 Object []	sEvalData =	(Object[]) self.getProperty("-2020");

	 if (null != sEvalData)
	 {

		 for (int i=0;i<sEvalData.length;i++)
		 {

			 String slotValue = (String)sEvalData[i];
			 int  tmp = slotValue.indexOf("=");
			 String key1 = slotValue.substring(0, tmp).trim();
			 String value1 = slotValue.substring(tmp + 1).trim();

			 if (value1.startsWith(CMD_EVALUATE))
			 {

				 //	Pare	off	the	command	and return	remainder as result - this will succeed	because	index is checked.
				 PropertyContextPool	pool =	(valueObject instanceof PBased) ? (PropertyContextPool)	((PBased)	valueObject).getProperty("kfw.CtxPoolRoot") : null;

				 if (null	==	pool)	pool = (PropertyContextPool)	Workplace.getWorkplace().getNavigator().getPropertyPool();
				 try{ value1  = (String)	pool.evaluate(value1.substring(CMD_EVALUATE.length()).trim());}
				 catch (Exception x)	{ }
			 }
			 else if (value1.startsWith(CMD_GET_RESOURCE)) value1 = BundleManager.getString(value1.substring(CMD_GET_RESOURCE.length()).trim());

			 if (null != value1)
				 pixelMap.putProperty(value1,key1);
		 }

	 }

	 // The lookup uses action, not valueObject. Text with no matching entry returns null.
	 value = (String)pixelMap.getProperty(action);

	 if (null !=	value)
						value	=	value;
	 else
	 {
		 return	null;
	 }

	 return	value;

}

  /**
   * Created during class initialization, so make() never returns null.
   */
  private static	EncodedValueAccessor self = new EncodedValueAccessor();
} /* class EncodedValueAccessor */
