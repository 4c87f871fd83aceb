/*
 * Exposes Context properties to a PBasedTree through one shared accessor instance returned by
 * make(). getValue and setValue pass the property name through the inherited dropAccessorPrefix
 * with ACCESSOR_PREFIX, then forward it to the component. getProperties adds a group node under
 * tree_node and one leaf per listed property name. Both variants read the names from the "-1027"
 * entry of the PropertySet stored under "-2000" and skip names found in hiddenParms. For a
 * PropertySet definition it lists only names the context pool does not hold yet; for any other
 * component it lists only names the pool already holds.
 */
package candle.fw.pres;

import candle.fw.Accessor;
import candle.fw.AccessorAdapter;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertyContextPool;
import candle.fw.model.PropertySet;
import candle.kjr.resource.BundleManager;
import candle.kjr.trace.Unit;
import candle.kjr.util.SegmentedString;
import candle.kjr.util.SingletonManager;
import candle.kjr.util.Typed;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.BinaryPredicate;

public class ContextAccessor extends AccessorAdapter
{
	static Unit unit = null;
	
	//======================================================================
	//	  Public constants
	//======================================================================
	public static final String ACCESSOR_PREFIX = "Context";

	//======================================================================
	//	  Private constants
	//======================================================================
	private static final String hiddenParms = "$THRUNODE$";

	
	//======================================================================
	//	  Ctor - Make constructor private
	//======================================================================
	private ContextAccessor()
	{
		// Runs once, when the static self field is initialized at class load, and registers that
		// instance with SingletonManager.
		SingletonManager.add(this);
	}
	
	//======================================================================
	//  Factory
	//======================================================================
	public static Accessor make()
	{
		// Returns the instance created at class load; because the constructor is private, no other
		// instance can be made outside this class.
		return self;
	}
	
	//======================================================================
	//	  Get property from tree node.
	//	  Context, ServerGroup, etc.
	//======================================================================
	public Object getValue(PBased node, String property, 
						   Object component)
	{
		Object rc = null;
		// Only Context components are read; any other component, and null (instanceof is false for
		// null), yields null.
		if(component instanceof Context)
		{
			String strippedName = dropAccessorPrefix(property, ACCESSOR_PREFIX);
			rc = ((Context)component).getProperty(strippedName, true);
		}
		return rc;
	}
	
	//======================================================================
	//	  Set property in tree node.
	//======================================================================
	public void setValue(PBased node, String property, 
						 Object component, Object value)
	{
		// Only MutablePBased components are written; any other or null component is ignored
		// without any error.
		if(component instanceof MutablePBased)
		{
			String strippedName = dropAccessorPrefix(property, ACCESSOR_PREFIX);
			((MutablePBased)component).putProperty(strippedName, value, true);
		}
	}
	
	//======================================================================
	//	  Get list of nodes
	//======================================================================
	public Object getProperties(PBasedTree tree,
			                    Object tree_node,
			                    PBased target,
			                    Object target_component,
			                    BinaryPredicate predicate)
	{
		// A PropertySet target takes the definition path; anything else goes to the context path,
		// whose casts require a component that is both PBased and Typed.
		Object rc = null;
		//  The target input is either a Context or a PropertySet
		if(target_component instanceof PropertySet)
			rc = getPropertiesFromDef(tree, tree_node, target, 
							target_component, predicate);
		else
			rc = getPropertiesFromContext(tree, tree_node, target, 
					target_component, predicate);
		return rc;
	}
	
	//======================================================================
	//	  Get list of property sets from a PropertySet (definition).
	//======================================================================
	private PBasedModel getPropertiesFromDef(PBasedTree tree,
					   Object tree_node,
				       PBased target,
				       Object target_comp,
				       BinaryPredicate predicate)
	{
		// Stays null unless the group node is built, so a null tree, tree_node or target, a hidden
		// target, or an absent or empty name list returns null with the tree unchanged.
		PBasedModel rc = null;
		//  The target input should be a PropertySet
		if (((Typed)target_comp).getType().equals( "kfw.Context" ))
		{
			if(tree != null && tree_node != null && target != null)
			{
				if(!isHidden(target))
				{
					PropertySet ptary = (PropertySet)target_comp;
					//  Property definitions
					PropertySet propDefs = null;
					// Definitions are optional: a missing or non-PropertySet "-2000" value leaves
					// propDefs null and ends the walk with a null result.
					Object value = ptary.getProperty("-2000");
					if (value instanceof PropertySet)
						propDefs = (PropertySet) value;
					//  Property names
					Array proplist = null;
					if (propDefs != null)
						proplist = (Array) propDefs.getProperty("-1027");
					if(proplist != null && proplist.size() > 0)
					{
						String typ = ((Typed)target_comp).getType();
						// defid is the second segment of both the group key and every leaf id
						// built in the loop.
						String defid = (String)((PBased)target_comp).getProperty("-1020");
						String name = BundleManager.getString((String) target.getProperty("-1022"));


						// The group key is the segmented "-13010" plus defid;
						// generateUniqueElementId turns it into the group's id below.
						SegmentedString sbkey = new SegmentedString();
						sbkey.pushBack("-13010");
						sbkey.pushBack(defid);
						
						
						StringBuffer sdef = new StringBuffer(ACCESSOR_PREFIX);
							
						StringBuffer attrStr = new StringBuffer();
						int propsz = proplist.size();
						String propnam = null;;
						
						// Create Context Properties node
						rc = new PBasedModel();
						rc.putProperty("-1020", 
								   	    tree.generateUniqueElementId(sbkey.toString()));
						rc.putProperty ("-1022", name);
						rc.putProperty ("-1021", rc.getClass().getName());
						rc.putProperty ("-1021A", "kfw.PropGrp");
						//  Icon of the group node
						rc.putProperty ("-3000", BundleManager.getImage(
												(String) target.getProperty("-3000")));
						// The group is attached before the loop, so it is added even when every
						// name is then skipped, leaving an empty group.
						tree.addEdge(tree_node,rc,null,predicate,null,null);
						
						// Loop for each property in context
						PBasedModel newnode = null;
						String newid = null;
						// The pool is read from the definition itself; when it is null, no name
						// counts as already set, so every non-hidden name gets a leaf.
						PropertyContextPool ctxpool = (PropertyContextPool)((PBased)target_comp).getProperty("kfw.CtxPoolRoot");
						for (int ii=0; ii<propsz; ii++)
						{
							propnam = (String)proplist.at(ii);
							// A name is hidden only when "$"+name+"$" occurs in hiddenParms; for
							// example THRUNODE matches but THRU does not, since "$THRU$" is not in
							// the list.
							if (hiddenParms.indexOf("$"+propnam+"$") != -1)
								continue;
							//  Only properties not yet set in the context pool
							if (ctxpool != null && ctxpool.getProperty(propnam) != null)
								continue;
							// Reached only for names the pool does not hold, looked up by the bare
							// name; attrStr is reused, so it is cleared and rebuilt as
							// "Context.<name>".
							attrStr.setLength(0); 
							attrStr.append(sdef.toString()).append(".").append(propnam);
							SegmentedString sbtmp = new SegmentedString();
							sbtmp.pushBack("-13010");
							sbtmp.pushBack(defid);
							sbtmp.pushBack(attrStr.toString());
							// Leaf ids skip generateUniqueElementId: they are "-13010", defid and
							// "Context.<name>" joined by SegmentedString, so a name listed twice
							// yields two leaves with the same id.
							newid = sbtmp.toString();
							newnode = new PBasedModel();
							newnode.putProperty("-1020", newid);
							newnode.putProperty("-1022", propnam);
							newnode.putProperty("-1021", newnode.getClass().getName());
							newnode.putProperty("-1021A", "kfw.LinkTargetProperty");
							//  Icon in leaf node
							newnode.putProperty ("-3000", BundleManager.getImage(
								(String) target.getProperty("-3000")));
							// Each leaf carries the same target icon as the group and hangs under
							// the group node rather than under tree_node.
							tree.addEdge(rc,newnode,null,predicate,null,null);
						}
					}
				}
			}
		}
		else
		{
			// Any PropertySet whose type is not "kfw.Context" is rejected before the null and
			// hidden checks, so such a call throws even when tree is null.
			throw new IllegalArgumentException();
		}
		return rc;
	}
	
	//======================================================================
	//	  Get list of property sets from a Context.
	//======================================================================
	private PBasedModel getPropertiesFromContext(PBasedTree tree,
					   Object tree_node,
				       PBased target,
				       Object target_comp,
				       BinaryPredicate predicate)
	{
		// Returns null in the same cases as the definition path, but with no type check; the
		// component only has to be PBased and Typed.
		PBasedModel rc = null;
		if(tree != null && tree_node != null && target != null)
		{
			if(!isHidden(target))
			{
				PBased tCtx = (PBased)target_comp;
				//  Property definitions
				PropertySet propDefs = null;
				Object value = tCtx.getProperty("-2000");
				if (value instanceof PropertySet)
					propDefs = (PropertySet) value;
				//  Property names
				Array proplist = null;
				if (propDefs != null)
					proplist = (Array) propDefs.getProperty("-1027");
				if(proplist != null && proplist.size() > 0)
				{
					String typ = ((Typed)target_comp).getType();
					String name = BundleManager.getString((String) target.getProperty("-1022"));
					// The key prefix is "<type>:Context", for example "T:Context" for a component
					// of type T; it names the group and starts every leaf id.
					StringBuffer sdef = new StringBuffer().append(typ).append(":").append(ACCESSOR_PREFIX);
						
					StringBuffer attrStr = new StringBuffer();
					int propsz = proplist.size();
					String propnam = null;;
					
					// Create Context Properties node
					rc = new PBasedModel();
					rc.putProperty("-1020", 
							   	   tree.generateUniqueElementId(sdef.toString()));
					rc.putProperty ("-1022", name);
					rc.putProperty ("-1021", rc.getClass().getName());
					rc.putProperty ("-1021A", "kfw.PropGrp");
					//  Icon of the group node
					rc.putProperty ("-3000", BundleManager.getImage(
											(String) target.getProperty("-3000")));
					tree.addEdge(tree_node,rc,null,predicate,null,null);
					
					// Loop for each property in context
					PBasedModel newnode = null;
					// With no pool, the check below skips every name, so a null pool gives an
					// empty group.
					PropertyContextPool ctxpool = (PropertyContextPool)((PBased)target_comp).getProperty("kfw.CtxPoolRoot");
					for (int ii=0; ii<propsz; ii++)
					{
						propnam = (String)proplist.at(ii);
						// Built before the hidden check because the pool lookup and the leaf id
						// both use this "<type>:Context.<name>" key.
						attrStr.setLength(0); 
						attrStr.append(sdef.toString()).append(".").append(propnam);
						if (hiddenParms.indexOf("$"+propnam+"$") != -1)
							continue;
						// This is the opposite of the definition path: only names the pool already
						// holds get a leaf, and the lookup uses the full prefixed key rather than
						// the bare name.
						if (ctxpool == null || ctxpool.getProperty(attrStr.toString()) == null)
							continue;

						// Create property node
						newnode = new PBasedModel();
						// The leaf id is the prefixed key itself, with no uniqueness step, so it
						// equals the pool key used above.
						newnode.putProperty("-1020", attrStr.toString());
						newnode.putProperty("-1022", propnam);
						newnode.putProperty("-1021", newnode.getClass().getName());
						newnode.putProperty("-1021A", "kfw.LinkTargetProperty");
						//  Icon in leaf node
						newnode.putProperty ("-3000", BundleManager.getImage(
							(String) target.getProperty("-3000")));
						tree.addEdge(rc,newnode,null,predicate,null,null);
					}
				}
			}
		}
		return rc;
	}
	//======================================================================
	//	  Members
	//======================================================================

	private static ContextAccessor self = new ContextAccessor();

}
