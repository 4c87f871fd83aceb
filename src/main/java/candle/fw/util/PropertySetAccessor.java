/*
 * Turns the model's "-2020" property, an array of "key=value" strings, into a new PropertySet
 * returned as the read value; the value and property name passed in are not used. The one instance
 * is built when the class loads and is handed out by make().
 */
package candle.fw.util;

import candle.fw.Accessor;
import candle.fw.AccessorAdapter;
import candle.fw.model.PBased;
import candle.fw.model.PropertySet;
import candle.kjr.trace.Unit;
import candle.kjr.util.SingletonManager;

/**
 * A property-set accessor
 */
public class PropertySetAccessor extends AccessorAdapter
{
   static Unit unit = null;

	private PropertySetAccessor()
   {
      SingletonManager.add(this); 
   }
   
 	public static Accessor make()
	{
		return self;
	}

    /**
     * Read value accessor
   	 * @param self the symbol
   	 * @param propertyName
		 * @param propertyValue
       */
public Object getValue( PBased self,
							 String propertyName,
							 Object propertyValue)
{
		// A null model yields null, while a model without "-2020" yields an empty set.
		PropertySet result=null;

		if(null!=self)
		{
			PropertySet pixelMap	= new PropertySet();
			Object []	sEvalData =	(Object[]) self.getProperty("-2020");

			if (null != sEvalData)
			{

				for	(int i=0;i<sEvalData.length;i++)
				{
					 String slotValue = (String)sEvalData[i];
					 // Each entry is split at its first '=' and both sides are trimmed, so " cpu =
					 // a=b " maps "cpu" to "a=b"; an entry with no '=' makes substring throw.
					 String value1 =	slotValue.substring(0,slotValue.indexOf("="));
					 String value2 =	slotValue.substring(slotValue.indexOf("=")+1);
					 pixelMap.putProperty(value1.trim(),value2.trim());
				}
			}
			result= pixelMap;
	  }
   return result;

}
  private static	PropertySetAccessor self	=	new PropertySetAccessor();
}////class PropertySetAccessor
