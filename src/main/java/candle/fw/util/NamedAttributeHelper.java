package candle.fw.util;

import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.kjr.resource.BundleManager;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;

import java.util.HashMap;
import java.util.Map;

/**
 * The NamedAttributeHelper is a helper class to modify named attributes
 * depending on whether or not they are actually a resource name of a known
 * format.
 */
public class NamedAttributeHelper 
{
  private static final String IBMCopyright = 
      "\n" +
      "Licensed Materials - Property of Sample Vendor Inc.\n" +
      "5724-C04\n" +
      "Copyright Sample Vendor Inc. 2005 All Rights Reserved\n" +
      "US Government Users Restricted Rights - Use, duplication or\n" +
      "disclosure restricted by GSA ADP Schedule Contract with\n" +
      "Sample Vendor Inc.\n";

  /** The trace unit */
  static final Unit unit = null;
  
  /**
   * Named attributes that are resolved to resources, if possible.
   */
  private static final String[] naList = { "-1023",
                                           "-4210",
                                           "-4205",
                                           "-1022",
                                           "-4224",
                                           "-4234" };

  /**
   * Map of exceptions to attributes that are not resolved by getName
   */
  private static final Map naExceptions = new HashMap();
  
  /**
   * Initialize the exception map.
   */
  static
  {
    // Each key maps to itself, so the map works as a set of the six attribute keys used by the
    // getters and putters below.
    for(int i=0;i<naList.length;i++)
      naExceptions.put(naList[i],naList[i]);    
  }

  /**
   * Test the attribute against our exception map, which contains attributes
   * that should not be converted.
   */
  public static final boolean isException(String attributeKey)
  {
    // This returns true only for the six keys in naList.
    return(naExceptions.containsKey(attributeKey));
  }




  
  /* *******************************************************
   * Support for external accessors
   * *******************************************************
   */

  
  /**
   * Return the resolved description, else the model's DESCRIPTION value.
   * @param model The model to obtain the attribute value from.
   * @return The attribute value associated with DESCRIPTION.
   */
  public static final String getDESCRIPTION( PBased model ) {
    // false means the override lookup is not used.
    return getNamedAttribute(model, "-1023", false,
                             "getDESCRIPTION(PBased)");
  }
  /**
   * Return the resolved description, else the viewProperty DESCRIPTION.
   * @param model The model to obtain the attribute value from.
   * @param viewProp a default value to return if it has no DESCRIPTION.
   * @return The attribute value associated with DESCRIPTION. or
   * String viewProp - the viewProperty default value if one is not found.
   */
  public static final String getDESCRIPTION( PBased  model
                                           , String viewProp )
  {
    String desc = getDESCRIPTION( model );
    // The default applies only to null. An empty string from the model is returned as it is.
    if ( desc==null ) desc = viewProp; //use viewProperty if desc not set on model
    return desc;
  } 
  /**
   * Return the resolved footer, else the model's FOOTER_TEXT
   * @param model The model to obtain the attribute value from.
   * @return The attribute value associated with FOOTER_TEXT.
   */
  public static final String getFOOTER_TEXT( PBased model )
  {
    return getNamedAttribute(model, "-4210", false,
                             "getFOOTER_TEXT(PBased)");
  }

  /**
   * Return the resolved footer, else the model's FOOTER_TEXT, allowing an
   * overriding value.
   * @param model The model to obtain the attribute value(s) from.
   * @return String the attribute value associated with FOOTER_TEXT or null if
   * not present.
   */
  public static final String getFOOTER_TEXTorOverride( PBased model )
  {
    return getNamedAttribute(model, "-4210", true,
                             "getFOOTER_TEXTorOverride(PBased)");
  }

  /**
   * Return the resolved footer, else the model's FOOTER_TEXT
   * @param model The model to obtain the attribute value from.
   * @param viewProp The default value to return if it has no FOOTER_TEXT.
   * @return The attribute value associated with FOOTER_TEXT or String viewProp.
   */
  public static final String getFOOTER_TEXT( PBased model, String viewProp )
  {
    String text = getFOOTER_TEXT(model);
    if ( text==null ) text = viewProp;    //use viewProperty if text not set on model
    return text;
  }
  
  /**
   * Return the resolved header, else the model's HEADER_TEXT.
   * @param model The model to obtain the attribute value from.
   * @return String The attribute value associated with HEADER_TEXT.
   */
  public static final String getHEADER_TEXT( PBased model )
  {
    return getNamedAttribute(model, "-4205", false,
                             "getHEADER_TEXT(PBased)");
  }
  /**
   * Return the resolved header text, else the model's HEADER_TEXT, allowing
   * an overriding value.
   * @param model The model to obtain the attribute value from.
   * @return String The attribute value associated with HEADER_TEXT or null if
   * not present.
   */
  public static final String getHEADER_TEXTorOverride( PBased model )
  {
    return getNamedAttribute(model, "-4205", true,
                             "getHEADER_TEXTorOverride(PBased)");
  }

  /**
   * Return the resolved name, else the model's NAME.
   * @param model The model to obtain the attribute value from.
   * @return String The attribute value associated with NAME.
   */
  public static final String getNAME( PBased model )
  {
    return getNamedAttribute(model, "-1022", false,
                             "getNAME(PBased)");
  }
  
  /**
   * Return the resolved name, else the model's NAME.
   * @param model The model to obtain the attribute value from.
   * @param viewProp The default value to return if it has no NAME
   * @return String The attribute value associated with NAME or String viewProp
   */
  public static final String getNAME( PBased model, String viewProp )
  {
    String name = getNAME(model);
    if (name==null) name = viewProp;  //use viewProperty if name not set on model
    return name;
  }
  
  /**
   * Return the resolved name, else the model's NAME, allowing an
   * overriding value.
   * @param model The model to obtain the attribute value from.
   * @return String The attribute value associated with NAME or null if
   * not present.
   */
  public static final String getNAMEorOverride( PBased model )
  {
    return getNamedAttribute(model, "-1022", true,
                             "getNAMEorOverride(PBased)");
  }

  /**
   * Return the resolved axis title, else the model's XAXIS_TITLE_TEXT.
   * @param model The model to obtain the attribute value from.
   * @return String The attribute value associated with XAXIS_TITLE_TEXT.
   */
  public static final String getXAXIS_TITLE_TEXT( PBased model )
  {
    return getNamedAttribute(model, "-4224", false,
                             "getXAXIS_TITLE_TEXT(PBased)");
  }

  /**
   * Return the resolved title, else the model's XAXIS_TITLE_TEXT, allowing
   * an overriding value.
   * @param model The model to obtain the attribute value from.
   * @return String The attribute value associated with XAXIS_TITLE_TEXT or null if
   * not present.
   */
  public static final String getXAXIS_TITLE_TEXTorOverride( PBased model )
  {
    return getNamedAttribute(model, "-4224", true,
                             "getXAXIS_TITLE_TEXTorOverride(PBased)");
  }

  /**
   * Return the resolved title, else the model's YAXIS_TITLE_TEXT.
   * @param model The model to obtain the attribute value from.
   * @return String The attribute value associated with YAXIS_TITLE_TEXT.
   */
  public static final String getYAXIS_TITLE_TEXT( PBased model )
  {
    return getNamedAttribute(model, "-4234", false,
                             "getYAXIS_TITLE_TEXT(PBased)");
  }

  /**
   * Return the resolved title, else the model's YAXIS_TITLE_TEXT, allowing
   * an overriding value.
   * @param model The model to obtain the attribute value from.
   * @return String The attribute value associated with YAXIS_TITLE_TEXT or null if
   * not present.
   */
  public static final String getYAXIS_TITLE_TEXTorOverride( PBased model )
  {
    return getNamedAttribute(model, "-4234", true,
                             "getYAXIS_TITLE_TEXTorOverride(PBased)");
  }

  /**
   * Obtain the named attribute from the model.  If overrideAllowed is true,
   * check to see if the model has an overriding value and use it; otherwise,
   * use the attribute.
   * @param model The model to obtain the named attribute value from.
   * @param namedAttribute Named attribute to obtain.
   * @param overrideAllowed Flag to indicate if an overriding value may be used.
   * @param updatedfromMethodName Name of the calling method.
   * @return String resolved text or the model's attribute value.
   */
  private static final String getNamedAttribute( PBased model
                                               , String  namedAttribute
                                               , boolean overrideAllowed
                                               , String  updatedfromMethodName ) {

      // The override flag selects the two-argument getProperty. A property that is not a String
      // throws ClassCastException.
      String resolvedText = overrideAllowed ? (String)model.getProperty( namedAttribute, true )
                                            : (String)model.getProperty( namedAttribute );

    // Only text in ID form is replaced; anything else, null included, comes back unchanged.
    String resText = resolveText(resolvedText);

    return resText;
  }





  /* *********************************************
   * Support for resolving and storing attributes.
   * *********************************************/

  /** The separator character in the key */
  private static final char ID_SEP = ':';
  /** What the key starts with */
  private static final String ID_PREFIX = "Kxx:";
  /** The length of the prefix */
  private static final int ID_PREFIX_LENGTH = ID_PREFIX.length();
  /** The position of the ID_SEP in the ID_PREFIX */
  private static final int ID_SEP_POS = ID_PREFIX_LENGTH - 1;
  
  /**
   * Resolves a logical resource ID to its bundle text; otherwise returns
   * the input unchanged.
   */
  public static final String resolveText( String logicalResource )
  {
    String resolved = logicalResource;

    // if it is using message lookup, do the bundle resource mapping
    if ( containsID( logicalResource ) )
    {
        // get the bundle
        String bundleValue = BundleManager.getString(logicalResource);
        // A missing or empty bundle string keeps the ID itself, so the key is shown rather than
        // blank text.
        if ( ( bundleValue != null ) && ( bundleValue.length() > 0 ) )
        {
            // use the bundle value instead
            resolved = bundleValue;
        }
    }
    return resolved;
  }
  
  
  /**
   * Checks if the logical resource conforms to the ID format.
   *
   * @param logicalResource  the name of the resource to be checked
   * @return  true if it matches, otherwise false
   */
  public static final boolean containsID( String logicalResource )
  {
      // Only the length and the separator position are checked, not the prefix letters. ID_SEP_POS
      // is 4 - 1 = 3. "ABC:greeting" matches, while "Kxx:" alone (length 4) and "AB:c" do not.
      return ( ( logicalResource != null ) &&
               ( logicalResource.length() > ID_PREFIX_LENGTH ) &&
               ( logicalResource.charAt( ID_SEP_POS ) == ID_SEP ) );
  }
  
  /**
   * Store the DESCRIPTION attribute.
   * @param model The model to set the attribute value on.
   * @param value The DESCRIPTION text value
   */
  public static final void putDESCRIPTION( MutablePBased model, String value )
  {
    putNamedAttribute(model, "-1023",
                      value, "putDESCRIPTION(PBasedModel,String)");
  }




  /**
   * Store the FOOTER_TEXT attribute.
   * @param model The model to set the attribute value on.
   * @param value The FOOTER_TEXT text value
   */
  public static final void putFOOTER_TEXT( MutablePBased model, String value )
  {
    putNamedAttribute(model, "-4210",
                      value, "putFOOTER_TEXT(PBasedModel,String)");
  }

  /**
   * Store the HEADER_TEXT attribute.
   * @param model The model to set the attribute value on.
   * @param value The HEADER_TEXT text value
   */
  public static final void putHEADER_TEXT( MutablePBased model, String value )
  {
    putNamedAttribute(model, "-4205",
                      value, "putHEADER_TEXT(PBasedModel,String)");
  }
  
  /**
   * Store the NAME attribute.
   * @param model The model to set the attribute value on.
   * @param value The NAME text value
   */
  public static final void putNAME( MutablePBased model, String value )
  {
    putNamedAttribute(model, "-1022",
                      value, "putNAME(PBasedModel,String)");
  }

  /**
   * Store the XAXIS_TITLE_TEXT attribute.
   * @param model The model to set the attribute value on.
   * @param value The XAXIS_TITLE_TEXT text value
   */
  public static final void putXAXIS_TITLE_TEXT( MutablePBased model, String value )
  {
    putNamedAttribute(model, "-4224",
                      value, "putXAXIS_TITLE_TEXT(PBasedModel,String)");
  }

  /**
   * Store the YAXIS_TITLE_TEXT attribute.
   * @param model The model to set the attribute value on.
   * @param value The YAXIS_TITLE_TEXT text value
   */
  public static final void putYAXIS_TITLE_TEXT( MutablePBased model, String value )
  {
    putNamedAttribute(model, "-4234",
                      value, "putYAXIS_TITLE_TEXT(PBasedModel,String)");
  }



  /**
   * If the existing attribute value contains the logical resource
   * and matches the RBI value for this new value, use the logical
   * resource.  Otherwise, just set the value directly.
   * @param model The model to set the attribute value on.
   * @param namedAttribute Named attribute to set the value.
   * @param value New attribute value.
   */
  private static final void putNamedAttribute( MutablePBased model
                                             , String namedAttribute
                                             , String value
                                             , String updatedFromName ) {
	  	// The stored ID is kept when the new text equals its current bundle text, so saving
	  	// unchanged displayed text preserves the ID. For example, if stored "Kxx:title" resolves
	  	// to "CPU", saving "CPU" keeps "Kxx:title", while saving "Memory" stores "Memory". A
	  	// null value is stored as it is.
	  	String attrValue = (String)model.getProperty(namedAttribute );
	    if ( NamedAttributeHelper.containsID( attrValue ) && value != null &&
	         value.equals( BundleManager.getString( attrValue ) ) ) {
	    	
	          // use the context of the current attribute value
	          value = attrValue;
	    }
	    model.putProperty( namedAttribute, value);
  }



} /* class NamedAttributeHelper */
