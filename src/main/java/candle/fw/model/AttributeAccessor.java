package candle.fw.model;

import candle.fw.Accessor;
import candle.fw.AccessorAdapter;
import candle.kjr.resource.BundleManager;
import candle.kjr.trace.Unit;
import candle.kjr.util.SingletonManager;
import candle.kjr.util.Typed;

import com.objectspace.jgl.BinaryPredicate;

import java.util.Enumeration;

//****************************************************************************
//****************************************************************************
//****************************************************************************
/**
 *
 * An Accessor associated with the model layer that retrieves or
 * compiles a hierarchy of information representing the properties of an
 * object, or a primitive set of data values associated with the object.
 */

public class AttributeAccessor extends AccessorAdapter
{
    
//****************************************************************************
    
    public static final String copyright =
"\n" +
"Licensed Materials - Property of Sample Holdings\n" +
"5724-C04\n" +
"Copyright Sample Holdings Inc. 2005 All Rights Reserved\n" +
"US Government Users Restricted Rights - Use, duplication or\n" +
"disclosure restricted by GSA ADP Schedule Contract with\n" +
"Sample Holdings Inc.\n";
    
    static Unit unit = null;
    
    public static final String 	ATTRIBUTE_ACCESSOR_PREFIX = "ATTRIBUTE";
    
//****************************************************************************
    
    private AttributeAccessor() {
        // The constructor is private; the only instance is the static field self, created when the
        // class is initialised.
        super();
        SingletonManager.add(this);
    }
    
//****************************************************************************
    
    public static Accessor make()
        {
            // self is the last static field to be initialised, so this returns the same non-null
            // instance on every call.
            return self;    // AttributeAccessor is a Singleton
        }
    
//****************************************************************************
    
    /**
     * Return the value of a field or property of an object.
     */
    
    public Object getValue(PBased subject, String fieldName, Object object)
        {
            Object retValue = null;
            // "@#@" is the escaped form of a double quote. getProperties writes quoted table and
            // attribute IDs this way, and this loop turns each marker back into a quote. For
            // example, ATTRIBUTE.@#@T 1@#@.X becomes ATTRIBUTE."T 1".X.
            int beginTarget = fieldName.indexOf("@#@");
            
            /*
             * Replace every occurrence of the '@#@' escape sequence with a
             * double quote before the name is used.
             */
            if ( beginTarget >= 0 )
            {
                while ( beginTarget >= 0 )
                {
                    // Each pass removes one marker and the inserted quote cannot form a new one,
                    // so the loop ends.
                    fieldName = fieldName.substring(0,beginTarget) +
                        '"' + fieldName.substring(beginTarget+3);
                    
                    beginTarget = fieldName.indexOf("@#@");
                } // endwhile escape sequence found
                
            } // endif escape sequence found
            
            
            /*
             * Attributes are looked up dynamically on the object itself.
             */
            if ( object instanceof PBased ) {
                retValue = ((PBased)object).getProperty( dropAccessorPrefix(fieldName, ATTRIBUTE_ACCESSOR_PREFIX));
            }
            return retValue;
            
        }
    
//****************************************************************************
    
    /**
     * Return a hierarchy of PBased objects that represent the properties of the
     * subject object.
     */
    
    public Object getProperties( PBasedTree model, Object id, PBased context,
        Object subObject, BinaryPredicate pred )
        {
            PBasedModel propGrp = null;
            // Without a model, id or context, or when the context is hidden, nothing is added and
            // null is returned.
            if( model != null && id !=null && context != null && !isHidden(context)) {
                
                
                // get parent object ID and type - we want to pass this down.
                String parentObjType = ((Typed)subObject).getType();
                String propGrpID = ( String ) context.getProperty( "-1020" );
                
                //translate the label property
                String propGrpName = BundleManager.getString( (String)context.getProperty( "-1022" ) );
                
                
                // the subobject should be a PBase. if it isn't, sombody
                // needs to have engineered a class that references attributes
                // without actually extending PBase itself.
                
                propGrp = new PBasedModel();
                
                // set the properties of the group, which here is a container for the
                // list of attribute items.
                propGrp.putProperty( "-1020", model.generateUniqueElementId(propGrpID) );
                propGrp.putProperty( "-1022", propGrpName );
                propGrp.putProperty( "-1021", propGrp.getClass().getName() );
                propGrp.putProperty( "-1021A", "kfw.PropGrp" );
                
                // we want our images to get translated.
                propGrp.putProperty( "-3000",
                    BundleManager.getImage( (String)( context.getProperty("-3000" ) ) ) );
                
                //we now have a PropGrp to contain the attrs, so add it to the model.
                model.addEdge(id,propGrp,null,pred,null,null);
                
                // iterate through the properties, adding a node for each attribute
                
                Enumeration elements = ((PBased)subObject).propertyElements();
                
                PropertyElement el;
                String key;
                
                Attribute thisAttr = null;
                
                
                while( elements.hasMoreElements() )
                {
                    el = ( PropertyElement ) elements.nextElement();
                    
                    key = el.getName();
                    // this is an attribute if the key matches an attribute name
                    
                    if( key.indexOf( '.' ) != -1 ) {
                        try{
                            thisAttr = Attribute.getAttribute( key );
                        }
                        catch( Exception e ){
                            thisAttr = null;
                        }
                    }
                    else
                    {
                        thisAttr = null;
                    }
                    
                    if( thisAttr != null )
                    {
                        String attrTableID, attrID;
                        String attrName, attrEnumeration;
                        
                        attrTableID = thisAttr.getProperty( "-16002" ).toString();
                        
                        boolean hasEscQuote;
                        
                        // The table ID must not be empty, since charAt(0) is read.
                        hasEscQuote = (attrTableID.charAt(0) == '"');
                        if (hasEscQuote) {
                            int endingReplacementIndex;
                            if (attrTableID.endsWith("\"") )
                                endingReplacementIndex = attrTableID.length() - 1;
                            else
                                endingReplacementIndex = attrTableID.length();
                            // The leading quote and an optional trailing quote are replaced by
                            // "@#@" markers, so no raw quote reaches the combined ID. For example,
                            // "T 1" and "T 1 (no closing quote) both become @#@T 1@#@.
                            attrTableID = "@#@" + attrTableID.substring(1,endingReplacementIndex) + "@#@";
                        }
                        
                        attrID = thisAttr.getProperty("-16003").toString();
                        
                        hasEscQuote = (attrID.charAt(0) == '"');
                        if (hasEscQuote) {
                            int endingReplacementIndex;
                            if (attrID.endsWith("\"") )
                                endingReplacementIndex = attrID.length() - 1;
                            else
                                endingReplacementIndex = attrID.length();
                            attrID = "@#@" + attrID.substring(1,endingReplacementIndex) + "@#@";
                        }
                        
                        // For example, type Host, table @#@T@#@ and attribute A give
                        // Host:ATTRIBUTE.@#@T@#@.A, the form that getValue accepts.
                        attrID = parentObjType + ":" + AttributeAccessor.ATTRIBUTE_ACCESSOR_PREFIX
                            + "." + attrTableID + "." + attrID;
                        // Line breaks in the label become spaces, so the name stays on one line.
                        attrName = ((String)thisAttr.getProperty("-16009")).replace( '\n',' '  );
                        attrEnumeration = el.getValue().toString();
                        
                        PBasedModel nameValue = new PBasedModel();
                        
                        nameValue.putProperty( "-1020", attrID );
                        nameValue.putProperty( "-1022", attrName );
                        nameValue.putProperty( "-1023", attrEnumeration );
                        nameValue.putProperty( "-1021", nameValue.getClass().getName() );
                        nameValue.putProperty( "-1021A", "kfw.AttrPropDesc" );
                        
                        model.addEdge( propGrp, nameValue, null, pred, null, null );
                        
                    }  // endif on thisAttr != null
                } // endwhile
                
            }
            
            
            // This is null when the checks above fail. Otherwise the group is returned, even when
            // no key was an attribute.
            return propGrp;
        } 
    
//****************************************************************************
    
    
    
    private static AttributeAccessor self = new AttributeAccessor();
    
}
