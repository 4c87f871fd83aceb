package candle.fw.pres;

import candle.fw.Accessor;
import candle.fw.AccessorAdapter;
import candle.fw.model.PBased;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.kjr.resource.BundleManager;
import candle.kjr.trace.Unit;
import candle.kjr.util.SegmentedString;
import candle.kjr.util.SingletonManager;
import candle.kjr.util.Typed;

import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.Pair;

import java.awt.Image;
import java.util.Enumeration;

/**
 * LinkContextAccessor is an Accessor for Link objects.  It supplies the
 * properties of a link, including its source contexts.
 */
public class LinkContextAccessor
   extends AccessorAdapter
{
	public static final String copyright =
		"\nLicensed Materials - Property of Example Vendor\n"
			+ "5724-C04\n"
			+ "Copyright Example Vendor 2005 All Rights Reserved\n"
			+ "US Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with\n"
			+ "Example Vendor.\n";

			static Unit unit = null;

   /** The prefix used for the Accessor properties. */
   public static final String ACCESSOR_PREFIX = "PBASED";

   /**
    * Constructor.
    */
   private LinkContextAccessor()
   {
      // The constructor is private and runs only once, for the static field self, so a single
      // instance is registered with SingletonManager.
      SingletonManager.add(this);
   }

   /**
    * Returns an instance of this Accessor.
    *
    * @return An instance of this Accessor.
    */
   public static Accessor make()
   {
      // Return an instance.
      return self;
   }

   /**
    * Retrieve the value of a property.
    *
    * @param   propSet          Instance of PropertySet that represents the symbol's style.
    * @param   accessorProperty The Accessor Property. Must not be null (ie. must refer to a registered property).
    * @param   target           A reference to the Object that represents the symbol's data.
    *
    * @return The value of the property. May be null if the accessor-property is not defined for the target.
    */
   public Object getValue(PBased propSet, String accessorProperty, Object target)
   {
      // Returns null when target is not a PBased, and a plain property holding an empty String is
      // also reported as null.
      PBasedList list = null;
      PBased   context = null;
      Object   value = null;

      // Make sure the target is a PBased.

      if (target instanceof PBased)
      {
         // Set property to the base name (property) of the Accessor-Property - everything after the prefix.

         String property = dropAccessorPrefix(accessorProperty, ACCESSOR_PREFIX);

         // Parse the Accessor-Property.

         SegmentedString segments = new SegmentedString();
         // A source-context path has the form SOURCE_CONTEXT.<index>.<name>; for example
         // SOURCE_CONTEXT.2.NAME reads NAME from entry 2 of the target's SOURCE_CONTEXT list.
         segments.setFromDelimitedString(property, '.');

         // Check for source context.

         boolean isSourceContext = (segments.popFront().equals("SOURCE_CONTEXT"))? true: false;

         // The index segment must parse as an int, or Integer.valueOf throws
         // NumberFormatException, and segments after the name are ignored. Values read this way
         // skip the empty-String check below. Any other property, dots included, is looked up
         // whole.
         if (isSourceContext)
         {
            // Get the SOURCE_CONTEXT PBasedList.

            list = (PBasedList) ((PBased) target).getProperty("SOURCE_CONTEXT");

            // Get the PBased that contains the source context.

            int index = Integer.valueOf(segments.popFront()).intValue();
            // Indexes are zero-based list positions, the same numbers getSourceContextProperties
            // puts into its paths.
            context = (PBased) list.at(index);

            // Get the value of the requested property.

            value = context.getProperty(segments.popFront());
         }
         else
         {
            // Return the value for the property.

            value = ((PBased) target).getProperty(property);

            // If the contents of the value is "" return null.

            if (value instanceof String)
            {
               // Test the length.  If invalid, set to null.

               if (((String) value).length() == 0)
               {
                  value = null;
               }
            }
         }
      }

      return value;
   }

   /**
    * Takes an Object and produces a List of properties that can be displayed.
    *
    * @param   tree      A PBasedTree instance used to build the specialized properties reference model.
    * @param   node      An node in a PBasedTree where children will be added.
    * @param   typeProps A PBased that refers to a PropertySet in the ObjectTypeMgr.
    * @param   target    A Typed Object whose properties will be queried.
    * @param   pred      A BinaryPredicate instance used to compare two objects.
    *
    * @return A PBased Object representing a<code>ReferenceModel</code> of the properties available. Null
    *         otherwise.
    */
   public Object getProperties(PBasedTree tree, Object node, PBased typeProps, Object target, BinaryPredicate pred)
   {
      PBasedModel group = null;

      // Nothing is added to the tree and null is returned when a check fails or the type's
      // properties are hidden. target is not checked: it must be both Typed and PBased.
      if ((tree != null) && (node != null) && (typeProps != null) && (!isHidden(typeProps)))
      {
         Enumeration  elements;
         PropertyElement  currElement;
         String   type = ((Typed) target).getType();
         String   pId = (String) typeProps.getProperty("-1020");
         String   resKey = (String) typeProps.getProperty("-1022");
         String   pName = BundleManager.getString(resKey);

         // Create a new properties folder for the link.

         group = new PBasedModel();
         group.putProperty("-1020", tree.generateUniqueElementId(pId));
         group.putProperty("-1022", pName);
         group.putProperty("-1021", group.getClass().getName());
         group.putProperty("-1021A", type);
         Object htImg = BundleManager.getImage((String) typeProps.getProperty("-3000"));
         group.putProperty("-3000", htImg);

         // Add the folder to the tree.

         tree.addEdge(node, group, null, pred, null, null);

         // Build properties from the target Object.

         elements =  ((PBased) target).propertyElements();

         while (elements.hasMoreElements())
         {
            currElement =  (PropertyElement) elements.nextElement();
            pId = currElement.getName();

            // These two keys are written on every model object built here, so the target's own
            // entries for them are not listed as rows.
            if ( (!pId.equals("-1021")) && (!pId.equals("-1021A")) )
            {
               // Get the property value
               Object value = currElement.getValue();

               // If the property is source context must be buildt seperately.
               if (pId.equals("SOURCE_CONTEXT"))
               {
                  // The value must be a PBasedList. Its group is added under node, beside the
                  // link's folder, not inside group.
                  getSourceContextProperties(tree, node, type, (PBasedList) value, pred);
               }
               else
               {
                  // For example, type LINK and id NAME give the path LINK:PBASED.NAME.
                  String pathString = type + ":" + ACCESSOR_PREFIX + '.' + pId;

                  // Create the model object.
                  PBasedModel pmd = new PBasedModel();

                  pmd.putProperty("-1020", pathString);
                  pmd.putProperty("-1022", pId);
                  // The value must not be null, since toString is called on it.
                  pmd.putProperty("-1023", value.toString());
                  pmd.putProperty("-1021", pmd.getClass().getName());
                  pmd.putProperty("-1021A", "kfw.LinkSymbol");
                  tree.addEdge(group, pmd, null, pred, null, null);
               }
            }
         }

      }

      return group;
   }

   /**
    * Takes a PBasedList and produces a List of SoureContext properties.
    *
    * @param   tree      A PBasedTree instance used to build the specialized properties reference model.
    * @param   node      An node in a PBasedTree where children will be added.
    * @param   type      A String the indicates type of origin.
    * @param   context   A PBasedList that contains the SourceContext properties.
    * @param   pred      A BinaryPredicate instance used to compare two objects.
    *
    * @return A PBased Object representing a<code>ReferenceModel</code> of the properties available. Null
    *         otherwise.
    */
   private Object getSourceContextProperties(  PBasedTree tree,
                                               Object node,
                                               String type,
                                               PBasedList context,
                                               BinaryPredicate pred)
   {
      PBasedModel scGroup = null;
      Enumeration elements = null;
      PBased currSource = null;
      PropertyElement currElement = null;

      // Returns null and adds nothing when an argument is null; an empty list still adds an empty
      // SourceContext group.
      if (  (tree != null)
         && (node != null)
         && (type != null)
         && (context != null))
      {
         // For type LINK this is LINK:PBASED.SOURCE_CONTEXT., entry 0 extends it to
         // LINK:PBASED.SOURCE_CONTEXT.0. and property NAME of that entry gives
         // LINK:PBASED.SOURCE_CONTEXT.0.NAME.
         String pathStrBase = type + ':' + ACCESSOR_PREFIX + '.' + "SOURCE_CONTEXT" + '.';
         StringBuffer pathStrBldr = new StringBuffer();
         StringBuffer pathString = new StringBuffer();
         Object value = null;
         String id = null;

         // Create the SourceContext PropertyGroup.

         scGroup = new PBasedModel();
         scGroup.putProperty("-1020", tree.generateUniqueElementId("SourceContext"));
         scGroup.putProperty("-1021", scGroup.getClass().getName());
         scGroup.putProperty("-1021A", "kfw.LinkSourceContextGroup");
         tree.addEdge(node, scGroup, null, pred, null, null);
         String property = null;

         for(int i=0; i < context.size(); i++)
         {
            // Build the StringBuffer for all the source context Ids.

            pathStrBldr.setLength(0);
            // The builder is reused, so it is cleared before each entry's prefix is appended.
            pathStrBldr.append(pathStrBase.toString()).append(i).append('.');


            currSource = (PBased)context.at(i);

            // Create the Group for each source.

            PBasedModel srcGroup = new PBasedModel();
            id = tree.generateUniqueElementId(pathStrBldr.toString());
            srcGroup.putProperty("-1020", id);

            String srcType = (String)currSource.getProperty("-1021A");
            // An entry whose -1021A type ObjectTypeMgr does not know gets no group and no rows,
            // but still uses up its index, so later paths keep matching list positions.
            PropertySet objTypes = ObjectTypeMgr.getObjectType(srcType);
	    if(objTypes != null)
	    {
	            property = null;
	            String typeDisplayName = null;
	            Image htImg = null;

	            // Obtain keyRef for Object prop title/tooltip and icons

	            typeDisplayName = (String)objTypes.getProperty("-1022");
	            property = (String)currSource.getProperty("-1022");
	            String displayTitle = BundleManager.getString(typeDisplayName,property);
	            String keyRef = (String)objTypes.getProperty("-3000");
	            htImg = BundleManager.getImage(keyRef);

	            if (displayTitle != null)
	            {
	                  srcGroup.putProperty("-1022", displayTitle);
	            }

	            if (htImg != null)
	            {
	               srcGroup.putProperty("-3000", htImg);
	            }

	            srcGroup.putProperty("-1021", srcGroup.getClass().getName());
	            srcGroup.putProperty("-1021A", "kfw.LinkSourceContext");
	            tree.addEdge(scGroup, srcGroup, null, null, null, null);

	            // Loop throug each property in the Source Context and build a group.

	            elements = currSource.propertyElements();
	            while (elements.hasMoreElements())
	            {
	               currElement = (PropertyElement) elements.nextElement();
	               id = currElement.getName();
	               value = currElement.getValue();
	               // Cleared per property so each row's id is the entry prefix plus one property
	               // name.
	               pathString.setLength(0);
	               pathString.append(pathStrBldr.toString()).append(id);
	               // Get all the property elements for the specific object type

	               Pair pair = ObjectTypeMgr.getAccessorInfo(objTypes, id);
	               // Only properties that the object type gives accessor info for become rows; the
	               // rest are skipped. Rows carry no value, only a path and a display name.
	               if (pair != null)
	               {
	                  PBased aps = (PBased) pair.first;

	                  // Set Display Name
	                  String resKey = (String) aps.getProperty("-1022");
	                  resKey = BundleManager.getString(resKey);

	                  PBasedModel spmd = new PBasedModel();
	                  spmd.putProperty("-1020", pathString.toString());
	                  spmd.putProperty("-1022", resKey);
	                  spmd.putProperty("-1021", spmd.getClass().getName());
	                  spmd.putProperty("-1021A", "kfw.LinkSourceContextPropertyDescriptor");
	                  tree.addEdge(srcGroup, spmd, null, pred, null, null);
	               }
	            }
	      	}
         }
      }

      // getProperties ignores this return value.
      return scGroup;
   }

   // Member variables.

   private static LinkContextAccessor self = new LinkContextAccessor();
}
