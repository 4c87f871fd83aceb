/*
 * Resolves object type, accessor and action definitions from an OBJECT_TYPES metadata tree and
 * caches them in static tables. It uses them to read, write and format object properties, to build
 * property trees and to fill context menus. getPackages loads the installed package list once, and
 * getObjectTypePackage relies on that list to fetch a package by id prefix, run its initializer
 * calls and cache it or record a miss. getObjectType, getAccessor and getAction look up
 * definitions in those packages, merge referenced accessors and supertype entries, and cache the
 * results. Menu methods gather actions, drop those failing permission or handler checks, and
 * number them with dispatcher command ids.
 */
package candle.fw.pres;

import candle.fw.Accessor;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.fw.model.QueryModelMgr;
import candle.fw.model.User;
import candle.fw.model.UserManager;
import candle.kjr.resource.BundleManager;
import candle.kjr.trace.Unit;
import candle.kjr.util.Interpreter;
import candle.kjr.util.SingletonManager;
import candle.kjr.util.Typed;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.UnaryPredicate;
import com.objectspace.jgl.predicates.LessEqualString;

import java.awt.Image;
import java.util.Enumeration;
import java.util.HashMap;

import javax.swing.ImageIcon;

/** 
 * 	Manages the context of properties and actions with possible access
 *	to an installed metadata tree, currently the 'OBJECT_TYPES' package.
 */

public class ObjectTypeMgr
{
	static Unit unit=null;

	/**
	 * Prefix used for an id whose last dot is missing or leading, and also tried as a second
	 * lookup key in the form kfw.<id> when the bare id finds nothing.
	 */
	public static final String FRAMEWORK_PACKAGE_ID = "kfw";

	/**
	 * Filled by getPackages. getObjectTypePackage checks each prefix against it before querying,
	 * so getPackages has to run before any type, accessor or action lookup.
	 */
	private static PropertySet installedPackages = null;

	/** Dictionary to cache installed object type packages from the OBJECT_TYPES tree. **/
	private static java.util.Hashtable objectTypePackages = new java.util.Hashtable();

	/** Dictionary to remember failures to retrieve object type packages from the OBJECT_TYPES tree. **/
	private static java.util.Hashtable notFound = new java.util.Hashtable();

	/** Dictionary to cache installed object types from the OBJECT_TYPES tree. **/
	private static java.util.Hashtable objectTypes = new java.util.Hashtable();

	/** Dictionary to cache installed object actions from the OBJECT_TYPES tree. **/
	private static java.util.Hashtable objectActions = new java.util.Hashtable();

	/** Dictionary to cache installed property accessors from the OBJECT_TYPES tree. **/
	private static java.util.Hashtable propertyAccessors = new java.util.Hashtable();

	/** Counter to guarantee unique values for IDs. **/
	private static long idCounter = 0;

	/** This is not intended to be instantiated or accessed directly. **/
    private ObjectTypeMgr() {
    	// Registers the single instance with SingletonManager. The static self field at the end of
    	// the class creates that instance when the class initialises.
    	SingletonManager.add (this);
    }

	/**
	 * Queries the PACKAGES node of the OBJECT_TYPES tree only while installedPackages is null,
	 * then keeps the pruned result for later calls. If the query throws before a result arrives,
	 * null is stored and the next call queries again.
	 */
	public static PropertySet getPackages () {
		Object marker=null;
		PropertySet packages = installedPackages;

		// Retrieve the list of installed packages, but only the first time.
		if (packages == null) {
			try {
				PBasedRequest request;
				request = new PBasedRequest ("OBJECT_TYPES",
										0, "OBJECT_TYPES",
										"PACKAGES", QueryModelMgr.make());
				request.execute();
				packages=(PropertySet)request.getResult();


				// Drop the entries that have no "-1024" property
				Enumeration elements;
				PropertyElement element;
				Object value;
				for (elements = packages.propertyElements();
										elements.hasMoreElements();) {
					element = (PropertyElement)elements.nextElement();
					// Both are reset for each element, so a marker found on an earlier package
					// cannot keep this one.
					value=marker=null;
					value=element.getValue();
					if (value instanceof PropertySet) {
						marker=((PropertySet)value).getProperty("-1024");
					}
					// An element survives only when its value is a PropertySet carrying a -1024
					// property. Any other value, or a set without that property, is removed from
					// the list.
					if (marker==null)
						packages.removeProperty(element.getName());
				}

			} catch (Exception e) {
			}
			installedPackages = packages;
		}

	return packages;
	}

	/**
	 * The model's type string selects its object type. With a type, the value is read through that
	 * type's accessors. Without one, a PBased model answers directly and any other model yields
	 * null.
	 */
	public static Object getProperty (Typed model, String propertyName) {
		Object value=null;
		if (model != null && propertyName != null) {
			PropertySet objectType = getObjectType (model);
			if (objectType != null)
				value = getProperty (objectType, propertyName, model);
			else if (model instanceof PBased)
				value = ((PBased)model).getProperty (propertyName);
		}
		return value;
	}

	/**
	 * Finds the type by class name and the accessor for the first segment of the path, then lets
	 * that accessor produce the display form. It returns null when an argument is null, the type
	 * is unknown, or the type has neither a matching nor a DEFAULT accessor.
	 */
	public static String getFormattedProperty (String className, String propertyPath, Object value) {
		String displayValue=null;
		Pair pair=null;
		if (className != null && propertyPath != null && value != null) {
			PropertySet model=getObjectType (className);
			if (model != null) {
				pair = getAccessorInfo (model, propertyPath);
				if (pair!=null) {
					PBased bean=(PBased)pair.first;
					Accessor accessor=(Accessor)pair.second;
					displayValue=accessor.getDisplayValue (bean,propertyPath,value);
				}
			}
		}
		return displayValue;
	}

	/**
	 * Mirrors getFormattedProperty with the same accessor lookup. It then calls toInternalValue to
	 * turn the formatted value, with the edit string, back into an internal value. Null inputs or
	 * no accessor give null.
	 */
	public static Object toUnformattedProperty (String className, String propertyPath, Object formattedValue, String editString) {
		Object value=null;
		Pair pair=null;
		if (className != null && propertyPath != null && formattedValue!=null) {
			PropertySet model=getObjectType (className);
			if (model != null) {
				pair = getAccessorInfo (model, propertyPath);
				if (pair!=null) {
					PBased bean=(PBased)pair.first;
					Accessor accessor=(Accessor)pair.second;
					value=accessor.toInternalValue (bean,propertyPath,formattedValue, editString);
				}
			}
		}
		return value;
	}

	/**
	 * A null value makes the whole call a no-op, so a property cannot be cleared through this
	 * method. Without an object type, only a MutablePBased model is written directly.
	 */
	public static void setProperty (Typed model, String propertyName, Object value) {
		if (model != null && propertyName != null && value!=null) {
			PropertySet objectType = getObjectType (model);
			if (objectType != null)
				setProperty (objectType, propertyName, model, value);
			else if (model instanceof MutablePBased)
				((MutablePBased)model).putProperty (propertyName,value);
		}
	}

	/**
	 * Reads a property of an arbitrary object through the accessor the given object
	 * type defines for it, falling back to the object's own property when it is PBased.
	 */
	public static Object getProperty (PropertySet objectType, String propertyName, Object model) {
		Object value=null;
		if (objectType != null && propertyName != null) {
			// getAccessorInfo drops everything from the first dot on. A path such as address.city
			// is therefore handled by the accessor registered for address, which still receives
			// the full path.
			Pair pair = getAccessorInfo (objectType, propertyName);
			if (pair!=null) {
				PropertySet type = (PropertySet)pair.first;
				Accessor accessor = (Accessor)pair.second;
				value = accessor.getValue (type,propertyName,model);
			}
			else if (model instanceof PBased)
				value = ((PBased)model).getProperty (propertyName);
		}
		return value;
	}

	/**
	 * The value is written only when the chosen accessor reports itself mutable for its
	 * definition, so an immutable one silently ignores the call. The MutablePBased fallback
	 * applies only when the type has no matching and no DEFAULT accessor.
	 */
	public static void setProperty (PropertySet objectType, String propertyName, Object model, Object value) {
		if (objectType != null && propertyName != null && value!=null) {
			Pair pair = getAccessorInfo (objectType, propertyName);
			if (pair!=null) {
				PropertySet type = (PropertySet)pair.first;
				Accessor accessor = (Accessor)pair.second;
				if (accessor.isMutable (type))
					accessor.setValue (type,propertyName,model,value);
			}
			else if (model instanceof MutablePBased)
				((MutablePBased)model).putProperty (propertyName,value);
		}
	}

	/**
	 * Finds the type by class name for a separate kernel object. A null tree, insertion point,
	 * class name or object, or an unknown type, returns null without touching the tree.
	 */
	public static Object getProperties (PBasedTree tree, Object insertionAfterPoint, String className, Object kernelBased, BinaryPredicate edgePredicate, UnaryPredicate modelPredicate) {
		Object lastInsertedNode=null;
		if (tree!=null && insertionAfterPoint!=null && className!=null && kernelBased!=null) {
			PropertySet objectType=getObjectType (className);
			if (objectType!=null)
				lastInsertedNode=getProperties (tree,insertionAfterPoint,objectType,kernelBased,edgePredicate,modelPredicate);
		}
		return lastInsertedNode;
	}

	/**
	 * In this form the typed model is both the object whose type is used and the object the
	 * accessors read.
	 */
	public static Object getProperties (PBasedTree tree, Object insertionAfterPoint, Typed model, BinaryPredicate edgePredicate, UnaryPredicate modelPredicate) {
		Object lastInsertedNode=null;
		if (tree!=null && insertionAfterPoint!=null && model!=null) {
			PropertySet objectType=getObjectType (model);
			if (objectType!=null)
				lastInsertedNode=getProperties (tree,insertionAfterPoint,objectType,model,edgePredicate,modelPredicate);
		}
		return lastInsertedNode;
	}

	/**
	 * Builds a descriptor node for the object, adds it to the tree after the insertion point, then
	 * lets each accessor definition of the type add its own nodes. It returns the descriptor, or
	 * null when a required argument is null.
	 */
	public static Object getProperties (PBasedTree tree, Object insertionAfterPoint, PropertySet objectType, Object kernelBased, BinaryPredicate edgePredicate, UnaryPredicate modelPredicate) {
	PBasedModel model=null;

		if (tree!=null && insertionAfterPoint!=null && objectType!=null) {
			String objectId=null;
			// The object id comes from the object's -4205 property, or its -1022 property when
			// that is null. Both are read through the type's accessors.
			Object oname = getProperty (objectType, "-4205", kernelBased);
			if (oname==null)
				oname = getProperty (objectType, "-1022", kernelBased);
			if (oname!=null)
				objectId = oname.toString();

			// The type's own -1022 value and the object id are passed to BundleManager. When that
			// gives nothing, the raw id is used, and with no id at all a fixed framework resource
			// string is used.
			String name = BundleManager.getString(
				(String)objectType.getProperty ("-1022"),
				objectId);

			if (name==null)
				name = objectId;

			model = new PBasedModel();
			// Each descriptor takes the next value of the shared counter, so the first one built
			// gets 1 and the second gets 2.
			model.putProperty ("-1020",
				String.valueOf(++idCounter));
			model.putProperty ("-1022",
				name!=null ? name : BundleManager.getString ("kfw:KFWf001"));

			if (objectId!=null)
				model.putProperty ("-1023",
					objectId);

			model.putProperty ("-1021",
				model.getClass().getName());

			model.putProperty ("-1021A",
				"kfw.ObjTypeDesc");

			// The icon is resolved through BundleManager from the type's -3000 value first, and
			// read from the object through the accessors only when that fails.
			Image icon=BundleManager.getImage ((String)objectType.getProperty("-3000"));
			if (icon==null) {
				icon=(Image)getProperty (objectType, "-3000", kernelBased);
			}
			if (icon!=null)
				model.putProperty ("-3000", icon);

			// The descriptor is added before the accessor loop, which hands it to each accessor as
			// the node it works from.
			tree.addEdge (insertionAfterPoint,model,null,edgePredicate,null,null);

			PropertySet properties=(PropertySet)objectType.getProperty ("-18008");

			if (properties!=null) {
				Enumeration enumeration;
				PropertySet prop;
				Accessor accessorInstance;
				PropertyElement elem;
				for (enumeration=properties.propertyElements(); enumeration.hasMoreElements();) {
					elem=(PropertyElement)enumeration.nextElement();
					prop=(PropertySet)elem.getValue();
					accessorInstance=getAccessor(prop);
					// When a model predicate is given, it receives a Pair of the accessor
					// definition and its accessor instance. Definitions it rejects add nothing.
					if (modelPredicate!=null && !(modelPredicate!=null && modelPredicate.execute (new Pair (prop,accessorInstance))))
						continue;
					accessorInstance.getProperties (tree,model,prop,kernelBased,new LessEqualString());
				}
			}
		}
		return model;
	}

	/**
	 * Looks up the accessor definition in the type's -18008 set by the part of the name before the
	 * first dot, falling back to the DEFAULT entry. For example, items.0.price is looked up as
	 * items. It returns a Pair of the definition and its loaded accessor, or null.
	 */
	public static Pair getAccessorInfo (PropertySet objectType, String property) 
	{
		Pair pair = null;

		if (objectType != null && property != null)
		{
			String p = property;
			int dotIndex = p.indexOf('.');
			if (dotIndex != -1)
				p = p.substring(0, dotIndex);

			PropertySet obj = (PropertySet)objectType.getProperty ("-18008");
			if (obj != null) 
			{
				PropertySet propertyAccessor = (PropertySet)obj.getProperty (p);
				if (propertyAccessor == null)
					propertyAccessor = (PropertySet)obj.getProperty ("DEFAULT");
				if (propertyAccessor != null) {
					Accessor accessor = getAccessor(propertyAccessor);
					pair = new Pair (propertyAccessor, accessor);
				}
			}
		}

		return pair;
	}

	/**
	 * 	Get and cache a (potentially statefull) accessor instance. At minimum this persistent
	 *	instance is useful for any cached metadata that the accessor caches. However, if caution
	 *	is used, accessors can also perform caching of retrieved values. This, however is not
	 *	encouraged other then for very special circumstances.
	 */
	private static Accessor getAccessor (PropertySet propertyAccessor) {
		Accessor accessor=null;
		if (propertyAccessor!=null) {
			// The loaded accessor is stored back into the definition under accessorInstance, so
			// later lookups of the same definition reuse one accessor object.
			accessor=(Accessor)propertyAccessor.getProperty ("accessorInstance");
			if (accessor==null) {
				String clss=(String)propertyAccessor.getProperty ("accessorClass");
				if (clss!=null) {
					// The named class's make method is called through Interpreter. A null result
					// throws at once instead of leaving the definition without an instance.
					accessor=(Accessor)Interpreter.invokeMethod (clss,"make",null);
					if (accessor==null)
						throw new NullPointerException("Accessor: "+clss+" could not be loaded");
					propertyAccessor.putProperty ("accessorInstance",accessor);
				}
			}
		}
		return accessor;
	}

	/**
	 * Expands the type's -18004 entries into action definitions. Each entry is an array holding an
	 * action name followed by extra arguments. Names that getAction cannot find are skipped. A
	 * missing type yields an empty Array, not null.
	 */
	public static Array getObjectActions (Typed model) {
	PropertySet objectType=null;
	Object[] triple=null;
	Array actions=new Array(), arr;
		objectType=getObjectType (model);
		if (objectType!=null) {
			arr=(Array)objectType.getProperty ("-18004");
			if (arr!=null) {
				Enumeration enumeration;
				for (enumeration=arr.elements();enumeration.hasMoreElements();) {
					triple=(Object[])enumeration.nextElement();
					PropertySet action=null;
					action=getAction((String)triple[0]);
					if (action!= null) {
						try {
							// The merged arguments are set on a clone, not on the definition
							// cached in objectActions.
							action=(PropertySet)action.clone();
						} catch (Exception e) {
						}
						// Put the action's own arguments before the ones given with the type's entry
						int t=triple.length-1;
						int components=0;
						Object[] aargs=(Object[])action.getProperty ("-2020");
						Object[] jargs;
						if (aargs!=null) {
							// Example: with action arguments {a, b} and an entry {name, x}, t is 1
							// and the result is {a, b, x}. Without action arguments it is {x}. An
							// entry holding only a name, with no action arguments, gives an empty
							// array.
							jargs=new Object[t+aargs.length];
							System.arraycopy (aargs,0,jargs,0,aargs.length);
							components=aargs.length;
						}
						else
							jargs=new Object[t];
						
						if (triple.length>1) {
							System.arraycopy (triple,1,jargs,components,triple.length-1);
						}
						action.putProperty ("-2020",jargs);
						actions.add(action);
					}
				}
			}
		}
	return actions;
	}

	/**
	 * Applies the same expansion as getObjectActions to the -18004 entries of a submenu
	 * definition. The definition must not be null.
	 */
	public static Array getMenuActions (PropertySet action) {
	Array actions=new Array(), arr;
		arr=(Array)action.getProperty ("-18004");
		if (arr!=null) {
			Object[] triple=null;
			Enumeration enumeration;
			for (enumeration=arr.elements();enumeration.hasMoreElements();) {
				triple=(Object[])enumeration.nextElement();
				PropertySet ac=null;
				ac=getAction((String)triple[0]);
				if (ac!= null) {
					try {
						ac=(PropertySet)ac.clone();
					} catch (Exception e) {
					}
					// Put the action's own arguments before the ones given with the menu's entry
					int t=triple.length-1;
					int components=0;
					Object[] aargs=(Object[])ac.getProperty ("-2020");
					Object[] jargs;
					if (aargs!=null) {
						jargs=new Object[t+aargs.length];
						System.arraycopy (aargs,0,jargs,0,aargs.length);
						components=aargs.length;
					}
					else
						jargs=new Object[t];

					if (triple.length>1) {
						System.arraycopy (triple,1,jargs,components,triple.length-1);
					}
					ac.putProperty ("-2020",jargs);
					actions.add(ac);
				}
			}
		}
	return actions;
	}

	/**
	 * 	Method called when preparing to show a context menu.
	 */
	public static void addObjectActions (java.util.Hashtable paramsTable, MenuDefinition menu, ActionDispatcher dispatcher, Typed model, boolean trailingSeparator)
	{
		// Actions that fail a permission or enabling check are removed before any command id is
		// assigned.
		Array actions = getObjectActions (model);
		Typed[] models = {model};
		validateActions (paramsTable, models, actions, 0);

		// First command id for context menu actions: the first from 2000 that the menu's dispatcher does not hold yet
		int commandId = 2000;
		// Example: if the dispatcher already holds 2000 and 2001, numbering starts at 2002.
		while (dispatcher.getAction (new Integer(commandId)) != null)
			commandId++;
		if (actions!=null && actions.size()>0)
			commandId=buildMenu (paramsTable, menu, dispatcher, models, trailingSeparator, actions, commandId);
	}

	/**
	 * 	Method called when preparing to show a context menu for multiple objects.
	 *	Only actions available for all of the objects are kept.
	 */
	public static void addObjectActions (java.util.Hashtable paramsTable, MenuDefinition menu, ActionDispatcher dispatcher, Typed[] models, boolean trailingSeparator)
	{
		Array actions=null;

		if (models!=null) {
			// The first model supplies the candidates, and permission checks run against it alone.
			// Enabling checks receive the whole array, and the other models can only narrow the
			// list further.
			actions = getObjectActions(models[0]);
			validateActions (paramsTable, models, actions, 0);

			// Cache object actions for overall consistency comparison
			HashMap[] fullyAvailableObjectActions=new HashMap[models.length];
			for (int i=1; i<models.length; ++i) {
				Array acts=getObjectActions (models[i]);
				if (acts.size()>0) {
					PropertySet act=null;
					fullyAvailableObjectActions[i]=new HashMap (acts.size());
					for (int n=0; n<acts.size(); ++n) {
						act=(PropertySet)acts.at(n);
						String on=(String)act.getProperty ("-1020");
						fullyAvailableObjectActions[i].put (on,act);
					}
				}
			}
			for (int i=0; i<actions.size(); ++i) {
				String oname=(String)((PropertySet)actions.at(i)).getProperty("-1020");
				for (int j=1; j<fullyAvailableObjectActions.length; ++j) {
					// An action stays only if every other model's map holds its -1020 key. With
					// three models and an action missing for the third, it is removed, and i is
					// stepped back so the element that shifts into its place is still checked.
					if (fullyAvailableObjectActions[j]==null || !fullyAvailableObjectActions[j].containsKey(oname)) {
						actions.remove (i--);
						break;
					}
				}
			}

			// First command id for context menu actions: the first from 2000 that the menu's dispatcher does not hold yet
			int commandId = 2000;
			while (dispatcher.getAction (new Integer(commandId)) != null)
				commandId++;
			if (actions!=null && actions.size()>0)
				commandId = buildMenu (paramsTable, menu, dispatcher, models, trailingSeparator, actions, commandId);
		}
	}

	/**
	 * Removes in place each action that is not permitted in the plain context, not permitted in
	 * AUTHORMODE, or not enabled for the models. Separator entries (-14010) are left in place.
	 */
	private static void validateActions (java.util.Hashtable paramsTable, Typed[] models, Array actions, int level) {
		for (int j=0; j<actions.size(); ++j) {
			PropertySet action = (PropertySet)actions.at(j);
			String actionNodeKey = (String)action.getProperty("-1020");
			if (actionNodeKey.equals("-14010"))
				continue;
			if(!ObjectTypeMgr.actionIsPermitted (paramsTable, action, models[0], null)
					|| !ObjectTypeMgr.actionIsPermitted (paramsTable, action, models[0], "AUTHORMODE")
					|| !ObjectTypeMgr.actionIsEnabled (paramsTable, action, models)) {
				// Stepping j back makes the element that moves into this slot get checked as well.
				actions.remove (j--);
			}
		}
	}

	/**
	 * 	Add actions to the menu such that actions at the root level
	 *	are listed individually and sub-menu nodes are (recursively)
	 *	traversed to do the same.
	 */
	private static int buildMenu (java.util.Hashtable paramsTable, MenuDefinition menu, ActionDispatcher dispatcher, Typed[] models, boolean trailingSeparator, Array actions, int commandId) {
		ActionAdapter action = null;

		for (Enumeration e = actions.elements(); e.hasMoreElements(); ) {
			PropertySet actionProperties=(PropertySet)e.nextElement();
			String actionNodeKey=(String)actionProperties.getProperty("-1020");
			if (actionNodeKey.equals("-14010")) {
				// addSeparator skips the separator when the menu is empty or already ends in one,
				// so runs of separators collapse.
				addSeparator (menu);
				continue;
			}
			// Every non-separator entry needs a -14000 flag, which getAction sets. A missing flag
			// would fail when unboxed.
			if ((Boolean)actionProperties.getProperty("-14000")) {
				// Recur to build submenus
				MenuDefinition submenu;
				// The submenu label is read through the definition's own accessors. Failing that,
				// it is taken from the -18008 entry whose -1020 is -1022, as bundleId.resourceId,
				// or as resourceId alone when no bundle is given.
				String name=(String)ObjectTypeMgr.getProperty (actionProperties, "-1022");
				if (name==null) {
					PropertySet accessors=(PropertySet)actionProperties.getProperty("-18008");
					if (accessors!=null) {
						Enumeration enumeration=accessors.propertyElements();
						while (enumeration.hasMoreElements()) {
							PropertySet accessor=(PropertySet)((PropertyElement)enumeration.nextElement()).getValue();
							if (((String)accessor.getProperty ("-1020")).equals("-1022")) {
								String bundle=(String)accessor.getProperty ("bundleId");
								name=(String)accessor.getProperty ("resourceId");
								if (bundle!=null)
									name=bundle+"."+name;
							}
						}
					}
				}
				submenu = new MenuDefinition(name);
				Array subs=getMenuActions (actionProperties);
				if (models!=null)
					validateActions (paramsTable, models, subs, 0);
				if (subs!=null) {
					int id=commandId;
					// The recursive call passes null models, so the entries of nested submenus are
					// not filtered again and their leaves are built with a null model.
					commandId = buildMenu (paramsTable, submenu, dispatcher, null, false, subs, commandId);
					// The submenu is attached only if the recursion used at least one command id,
					// that is, if it holds a leaf action somewhere. A submenu made only of
					// separators or empty submenus is dropped.
					if (commandId>id)
						menu.addMenu (submenu);
				}
				continue;
			}

			// Adjust action for specific objects.
			Typed model=null;
			if (models!=null && (models.length>0))
				model=models[0];
			// An action whose definition and object give no icon gets none.
			Image icon=(Image)getProperty(actionProperties, "-3000", model);
			action=new ActionAdapter (dispatcher, commandId, (String)getProperty(actionProperties, "-1022", model),
										icon==null ? null : new ImageIcon(icon));

			if (action!=null) {
				// The handler may return an adjusted adapter. The menu records the command id, the
				// adapter built here gets the definition and model as its object, and the adjusted
				// one is registered with the dispatcher.
				ActionAdapter adjusted=modifyAction (paramsTable, actionProperties, model, action);
				menu.addAction (commandId);
				action.setObject (new Pair(actionProperties,model));
				dispatcher.addAction (adjusted);
				// Each leaf action uses one command id. The return value is the next free id,
				// which lets the caller and recursive calls continue numbering without overlap.
				commandId++;
			}
		}
		// Separate these actions from whatever follows
		if (trailingSeparator && action!=null)
			addSeparator (menu);

		return commandId;
	}

	/**
	 * Adds a separator only to a non-empty menu whose last item is not already one. The last item
	 * counts as a separator only when it is a PropertySet with -1021 equal to -14010.
	 */
	private static void addSeparator (MenuDefinition menu) {
		if (!menu.isEmpty()) {
			Object last=menu.at(menu.size()-1);
			String o=null;
			if (last!=null && (last instanceof PropertySet)) {
				o=(String)((PropertySet)last).getProperty ("-1021");
			}

			if ((o==null) || (o!=null && !o.equals("-14010")))
				menu.addSeparator();
		}
	}

	/**
	 * A null model, or a model returning a null type, yields null.
	 */
	public static PropertySet getObjectType (Typed model)
	{
		String modelType=null;
		if (model!=null)
			modelType = model.getType();
		return getObjectType (modelType);
	}

	/**
	 * A cached type returns at once, and a recorded miss under OBJ.<id> returns null without a
	 * query. Otherwise the id's package is loaded and the type is taken from its OBJECT_TYPES set
	 * under the id or under kfw.<id>. Its accessor references and supertype are then resolved
	 * before the type is cached.
	 */
	public static PropertySet getObjectType (String objectTypeId) {
		PropertySet objectType = null, packages = null;
		if (objectTypeId != null) {
			objectType = (PropertySet)objectTypes.get(objectTypeId);
			if (objectType==null && notFound.get("OBJ."+objectTypeId)==null) {
				packages = getObjectTypePackage(objectTypeId);
				if (packages != null) {
					packages = (PropertySet)packages.getProperty("OBJECT_TYPES");
					if (packages != null) {
						objectType = (PropertySet)packages.getProperty(objectTypeId);
						if (objectType == null)
							objectType = (PropertySet)packages.getProperty(FRAMEWORK_PACKAGE_ID+"."+objectTypeId);
						if (objectType != null) {
							resolveAccessorReferences (objectType);
							String superTypeId=(String)objectType.getProperty("extends");
							if (superTypeId!=null)
								resolveInheritedReferences(getObjectType(superTypeId),objectType);
							objectTypes.put (objectTypeId, objectType);
						}
					}
				}
				// A miss is remembered for the rest of the run, and later calls for this id do not
				// query again.
				if (objectType==null)
					notFound.put ("OBJ."+objectTypeId, "TRUE");
			}
		}
		return objectType;
	}

	/**
	 * Convert a set of references to property accessors, which may be
	 * abreviations or inferred specializations, into an executable object
	 * whose nature will be referenced in other method calls to guarantee
	 * that it is valid. These objects are additional property sets that
	 * extend properties of objects whose class(es) they operate upon.
	 *
	 * The referenced accessor's arguments and properties are merged into each reference.
	 */
	private static void resolveAccessorReferences (PropertySet objectType) {
		if (objectType!=null) {
			PropertySet propertyAccessors=(PropertySet)objectType.getProperty ("-18008");
			if (propertyAccessors!=null) {
				PropertySet propertyAccessor=null, p=null;
				Enumeration enumeration=propertyAccessors.propertyElements();
				while (enumeration.hasMoreElements()) {
					propertyAccessor=(PropertySet)((PropertyElement)enumeration.nextElement()).getValue();
					// Only entries without forId are processed. The referenced accessor's forId is
					// copied in during this step, and its value becomes the entry's new -1020 key,
					// so an entry that has been processed once is not merged twice.
					if (!propertyAccessor.containsProperty ("forId")) {
						// The entry's -1020 value names the accessor definition it refers to,
						// found through getAccessor(String).
						if ((p=getAccessor((String)propertyAccessor.getProperty ("-1020")))!=null) {
							Object[] jargs;
							Object[] aargs;
							Object[] eargs=(Object[])propertyAccessor.getProperty ("-2020");
							int components=0;
							// Example: referenced arguments {a} and entry arguments {b, c} give
							// {a, b, c}. When both are missing, length stays 0 and -2020 is not
							// set.
							int length=eargs!=null?eargs.length:0;
							aargs=(Object[])p.getProperty ("-2020");
							if (aargs!=null) {
								length+=aargs.length;
								jargs=new Object[length];
								System.arraycopy (aargs,0,jargs,0,aargs.length);
								components=aargs.length;
							}
							else
								jargs=new Object[length];
							
							if (eargs!=null) {
								System.arraycopy (eargs,0,jargs,components,eargs.length);
							}
							if (length>0)
								propertyAccessor.putProperty ("-2020",jargs);

							// Copy the referenced accessor's properties that are not overridden
							PropertyElement e;
							for (Enumeration enumeration2=p.propertyElements(); enumeration2.hasMoreElements(); )
								if (!propertyAccessor.containsProperty((String)((e=(PropertyElement)enumeration2.nextElement())).getName()))
									propertyAccessor.putPropertyElement (e);
							// The entry is removed under its old key and filed again under the
							// forId value.
							propertyAccessors.removeProperty ((String)propertyAccessor.getProperty ("-1020"));
							propertyAccessor.putProperty ("-1020",
								(String)propertyAccessor.getProperty ("forId"));
							propertyAccessors.putProperty ((String)propertyAccessor.getProperty ("-1020"),
								propertyAccessor);
						}
					}
				}
			}
		}
	}

	/**
	 * Merges a supertype into a type. Accessor definitions are added with addProperties, or the
	 * supertype's own set object is used when the type has none. Actions are ordered with
	 * inherited entries first, followed by the type's own.
	 */
	private static void resolveInheritedReferences (PropertySet superType, PropertySet objectType) {
		if (superType!=null && objectType!=null) {
			PropertySet superPropertyAccesss=(PropertySet)superType.getProperty ("-18008");
			PropertySet propertyAccesss=(PropertySet)objectType.getProperty ("-18008");

			if (propertyAccesss!=null)
				propertyAccesss.addProperties (superPropertyAccesss);
			else if (superPropertyAccesss!=null)
				objectType.putProperty ("-18008", superPropertyAccesss);

			Array superActions=(Array)superType.getProperty ("-18004");
			if (superActions!=null) {
				Array actions=(Array)objectType.getProperty ("-18004");
				Array finalActions=new Array();
				Array ids=new Array();
				if (actions!=null) {
					for (Enumeration enumeration=actions.elements(); enumeration.hasMoreElements(); )
						ids.add(((Object[])enumeration.nextElement())[0]);
				}
				// First, the immediate super type's actions, if not overridden
				for (Enumeration enumeration=superActions.elements(); enumeration.hasMoreElements();) {
					Object[] tmp=(Object[])enumeration.nextElement();
					// A super entry whose action name the subtype also lists is dropped, so the
					// override appears once, in the subtype's position. For example, super {open,
					// print} and sub {print, edit} give {open, print, edit}, with the subtype's
					// print arguments.
					if (!ids.contains(tmp[0]))
						finalActions.add (tmp);
				}
				if (actions!=null)
					finalActions.insert (finalActions.end(), actions.begin(), actions.end());
				objectType.putProperty ("-18004",finalActions);
			}
		}
	}

	/**
	 * Checks the action currently stored under -11000 in paramsTable. A model that is not Typed is
	 * always permitted.
	 */
	public static boolean actionIsPermitted (java.util.Hashtable paramsTable, Object model, String ot) {
		boolean valid=true;
		if (model instanceof Typed) {
			valid = actionIsPermitted (paramsTable, (PropertySet)paramsTable.get("-11000"), (Typed)model, ot);
		}
		return valid;
	}

	/**
	 * The first permission entry whose fifth element equals the context decides, and a null
	 * context takes the first entry. With no -2012 list, or no entry for the context, the action
	 * is allowed.
	 */
	public static boolean actionIsPermitted (java.util.Hashtable paramsTable, PropertySet action, Typed model, String securityContext) {
		boolean valid=true;			// if not specified don't restrict access to action.
		Array permissions=(Array)action.getProperty ("-2012");
		if (permissions!=null) {
			String[] ops=null;
			for (int i=0; i<permissions.size(); ++i) {
				ops=(String[])permissions.at(i);
				if (securityContext==null || securityContext.equals(ops[4]))
					return isPermitted (paramsTable, model, ops);
			}
		}
		return valid;
	}

	public static boolean actionIsPermitted (java.util.Hashtable paramsTable, Object model, String packagePrefix, String typeName, String typeLabel, String opName) {
		boolean valid=true;
		if (model instanceof Typed)
			valid=ObjectTypeMgr.actionIsPermitted (paramsTable, (PropertySet)paramsTable.get("-11000"), (Typed)model, packagePrefix,typeName,typeLabel,opName);
		return valid;
	}

	/**
	 * A null filter matches any value. The first entry matching realm, object id, object name and
	 * permission decides, and when no entry matches the action is allowed.
	 */
	public static boolean actionIsPermitted (java.util.Hashtable paramsTable, PropertySet action, Typed model, String packagePrefix, String typeName, String typeLabel, String opName) {
		boolean valid=true;
		Array permissions=(Array)action.getProperty ("-2012");
		if (permissions!=null) {
			String[] ops=null;
			for (int i=0; i<permissions.size(); ++i) {
				ops=((String[])permissions.at(i)).clone();
				// A missing realm is filled with "KFW" in a copy of the permission entry, so the
				// shared entry keeps it unset for checks that take it from the type.
				if (ops[UserManager.KEY_REALM_INDEX]==null)
					ops[UserManager.KEY_REALM_INDEX]="KFW";
				if ((packagePrefix==null||packagePrefix.equals(ops[UserManager.KEY_REALM_INDEX]))
					&& (typeName==null||typeName.equals(ops[UserManager.KEY_OBJECTID_INDEX]))
					&& (typeLabel==null||typeLabel.equals(ops[UserManager.KEY_OBJECTNAME_INDEX]))
					&& (opName==null||opName.equals(ops[UserManager.KEY_PERMISSION_INDEX])))
					return isPermitted (paramsTable, model, ops);
			}
		}
		return valid;
	}

	/**
	 * Builds a four-part key and asks the user in paramsTable. An unset realm becomes the
	 * upper-cased part of the model's type id before the last dot, and an unset object id the part
	 * after it, so crm.Customer gives CRM and Customer. The object name is read from the model
	 * through the named property, or used literally when that reads null. Any exception yields
	 * false.
	 */
	public static boolean isPermitted (java.util.Hashtable paramsTable, Typed model, String[] ops) {
		boolean valid=false;
		try {
			User user=(User)paramsTable.get("USER");
			String modelName=(String)ObjectTypeMgr.getObjectType (model).getProperty("-1020");
			int lidx=modelName.lastIndexOf('.');

			// Package for type:
			String o=ops[UserManager.KEY_REALM_INDEX];
			if (o==null)
				o=modelName.substring(0, lidx).toUpperCase();

			// Type for instance:
			String type=ops[UserManager.KEY_OBJECTID_INDEX];
			if (type==null)
				type=modelName.substring(lidx+1);

			// Instance name:
			String propertyName=ops[UserManager.KEY_OBJECTNAME_INDEX];
			String oname=(String)ObjectTypeMgr.getProperty (model, propertyName);
			if (oname==null)
				oname=propertyName;

			// Operation on that 'instance':
			String operation=ops[UserManager.KEY_PERMISSION_INDEX];

			valid=user.isPermitted (new String[] {o,type,oname,operation});
		}
		catch (Exception e) {
		}

		return valid;
	}

	/**
	 * Stores the action under -11000 first, so the handler can find it in paramsTable. A submenu
	 * with no handler class is enabled. Otherwise a fresh instance of the class named in -18005
	 * decides, given all models and the action's arguments. Any failure, including a plain action
	 * without a handler, means disabled.
	 */
	public static boolean actionIsEnabled (java.util.Hashtable paramsTable, PropertySet action, Object[] models) {
		boolean enabled=false;
		if (action!=null) {
			paramsTable.put ("-11000", action);

			Boolean isSubmenu=(Boolean)action.getProperty ("-14000");
			try {
				String propertyName=(String)action.getProperty ("-18005");
				if (propertyName==null && isSubmenu) {
					enabled=true;
				}
				else {
					ActionHandler eval=(ActionHandler)Class.forName(propertyName).newInstance();
					enabled=eval.isEnabled (paramsTable,models,(Object[])action.getProperty("-2020"),0);
				}
			}
			catch (Exception e) {
			}
		}

		return enabled;
	}

	/**
	 * Same as the array form, except that the handler is asked through its single-model isEnabled.
	 */
	public static boolean actionIsEnabled (java.util.Hashtable paramsTable, PropertySet action, Typed model) {
		boolean enabled=false;
		if (action!=null) {
			paramsTable.put ("-11000", action);

			Boolean isSubmenu=(Boolean)action.getProperty("-14000");
			try {
				String propertyName=(String)action.getProperty("-18005");
				if (propertyName==null && isSubmenu) {
					enabled=true;
				}
				else {
					ActionHandler eval=(ActionHandler)Class.forName(propertyName).newInstance();
					enabled=eval.isEnabled (paramsTable,model,(Object[])action.getProperty ("-2020"));
				}
			}
			catch (Exception e) {
			}
		}

		return enabled;
	}

	/**
	 * Lets a fresh instance of the handler named in -18005 return an adjusted adapter. If the
	 * handler cannot be loaded or throws, the adapter passed in is returned.
	 */
	public static ActionAdapter modifyAction (java.util.Hashtable paramsTable, PropertySet action, Object model, ActionAdapter result) {
		ActionAdapter ava=result;

		if (action!=null) {
			paramsTable.put ("-11000", action);

			try {
				String evator=(String)action.getProperty("-18005");
				Class c=Class.forName(evator);
				ActionHandler eval=(ActionHandler)c.newInstance();
				
				ava=eval.adjustAction (paramsTable, model, (Object[])action.getProperty("-2020"), result);
			}
			catch (Exception ee) {
			}

		}

		return ava;
	}


	/**
	 * 		Method to dispatch a menu action for one or more selected objects.
	 *	With more than one object the handler is called once with all of them.
	 */
	public static void executeAction (java.util.Hashtable paramsTable, PropertySet action, Object[] models) {
		if (action != null) {
			paramsTable.put ("-11000", action);

			try {
				String name=(String)action.getProperty("-18005");
				Class c=Class.forName(name);
				ActionHandler ah = (ActionHandler)c.newInstance();
				Object[] args=(Object[])action.getProperty("-2020");
				// More than one object goes to the handler's array form in a single call, while a
				// single object is passed alone to the single-model form.
				if (models.length > 1)
					ah.execute(paramsTable, models,args,0);
				else
					ah.execute(paramsTable, models[0],args);
			}
			catch (Exception ee) {
			}
		}
	}

	public static void executeAction (java.util.Hashtable paramsTable, PropertySet action, Object model) {
		if (action!=null) {
			paramsTable.put ("-11000", action);

			try {
				String name=(String)action.getProperty("-18005");
				Class c=Class.forName(name);
				ActionHandler ah = (ActionHandler)c.newInstance();
				// A new handler instance is created for every call, so no handler state carries
				// over between calls made through this class.
				ah.execute(paramsTable, model,(Object[])action.getProperty("-2020"));
			}
			catch (Exception ee) {
			}

		}
	}

	/**
	 * 	Looks up a property accessor definition by name in its object
	 *	type package and caches it.
	 */
	public static PropertySet getAccessor (String accessorName) {
		PropertySet propertyAccessor=null, objectAccessors=null;
		// Only hits are cached here. A missing accessor is looked up again on each call, though a
		// missing package is remembered by getObjectTypePackage.
		propertyAccessor=(PropertySet)propertyAccessors.get(accessorName);
		if (propertyAccessor==null) {
			objectAccessors=getObjectTypePackage (accessorName);
			if (objectAccessors!=null) {
				objectAccessors=(PropertySet)objectAccessors.getProperty("-18008");
				if (objectAccessors!=null) {
					// The bare name is tried before kfw.<name>.
					if ((propertyAccessor=(PropertySet)objectAccessors.getProperty(accessorName))==null) {
						propertyAccessor=(PropertySet)objectAccessors.getProperty(FRAMEWORK_PACKAGE_ID+"."+accessorName);
					}
					if (propertyAccessor!=null) {
						propertyAccessors.put (accessorName, propertyAccessor);
					}
				}
			}
		}
		return propertyAccessor;
	}

	/**
	 * 	Looks up an action definition by name in its object type package
	 *	and caches it, marking whether it is a submenu.
	 */
	public static PropertySet getAction (String actionName) {
		PropertySet action=null, objectActionMethods=null, objectPackage=null;

		// A separator name yields a fresh, uncached set whose -1020 is -14010. Any other name must
		// be non-null.
		if (actionName.equals("-14010")) {
			action=new PropertySet();
			action.putProperty ("-1020",
				"-14010");
		}
		else {
			action=(PropertySet)objectActions.get(actionName);
			if (action==null) {
				objectPackage=getObjectTypePackage (actionName);
				if (objectPackage!=null) {
					// Lookup order is the package's -18004 actions under the name, then its -14005
					// submenus, then -18004 under kfw.<name>. The -14000 flag records whether a
					// submenu matched.
					objectActionMethods=(PropertySet)objectPackage.getProperty("-18004");
					if (objectActionMethods!=null)
						action=(PropertySet)objectActionMethods.getProperty(actionName);
					if (action!=null) {
						action.putProperty ("-14000",false);
					}
					else {
						// Fall back to the submenu definitions
						PropertySet submenus=(PropertySet)objectPackage.getProperty("-14005");
						if (submenus!=null)
							action=(PropertySet)submenus.getProperty(actionName);
						if (action!=null)
							action.putProperty ("-14000",true);
					}
					if (action==null && objectActionMethods!=null) {
						action=(PropertySet)objectActionMethods.getProperty(FRAMEWORK_PACKAGE_ID+"."+actionName);
						if (action!=null)
							action.putProperty ("-14000",false);
					}
				}
				if (action!=null) {
					if (actionName != "-14010")
						resolveAccessorReferences (action);
					objectActions.put (actionName, action);
				}
			}
		}
		return action;
	}

	/**
	 *	Retrieves and caches the object type package for the given id,
	 *	initializing it when first loaded. Failures are remembered.
	 */
	public static PropertySet getObjectTypePackage (String objectTypeId) {
		PropertySet packages=null;
		PBasedRequest request;
		// The prefix is everything before the last dot. An id with no dot, or whose only dot comes
		// first, uses kfw. For example, crm.ui.Customer gives crm.ui.
		int lidx = objectTypeId.lastIndexOf(".");
		String packagePrefix;
		if (lidx>0)
			packagePrefix= objectTypeId.substring(0, lidx);
		else
			packagePrefix= FRAMEWORK_PACKAGE_ID;

		packages=(PropertySet)objectTypePackages.get(packagePrefix);
		if (packages==null && notFound.get("PKG."+packagePrefix)==null) {
			// Only prefixes listed by getPackages are queried, so this line needs
			// installedPackages to be loaded.
			if (installedPackages.getProperty(packagePrefix) != null) {
				try {
					request=new PBasedRequest("OBJECT_TYPES",
						0,"OBJECT_TYPES",packagePrefix,
						QueryModelMgr.make());
					request.execute();
					packages=(PropertySet)request.getResult();
				}
				catch (Exception e) {
				}
			}
			if (packages!=null) {
				// Initializer calls run once per package, before it is cached and seen by later
				// lookups.
				initializePackage (packages);
				objectTypePackages.put (packagePrefix, packages);
			}
			else
				notFound.put ("PKG."+packagePrefix, "TRUE");
		}
		return packages;
	}

	/**
	 * Runs each -18003 entry in list order as a class name, a method name and an argument array
	 * handed to Interpreter.invokeMethod.
	 */
	private static void initializePackage (PropertySet p) {
		if (p != null) {
			Array a = (Array)p.getProperty ("-18003");
			if (a != null) {
				Object[] args;
				for (Enumeration e=a.elements(); e.hasMoreElements(); ) {
					args = (Object[])e.nextElement();
					Interpreter.invokeMethod ((String)args[0],(String)args[1],(Object[])args[2],null);
				}
			}
		}
	}

	/**
	 * Model predicate for getProperties that keeps only definitions whose accessor reports itself
	 * mutable. It expects the Pair of definition and accessor built there, and rejects any other
	 * argument.
	 */
	public static class PropertyIsMutablePredicate implements UnaryPredicate {
		public boolean execute (Object X) {
			boolean ans=false;
			if (X instanceof Pair) {
				ans=((Accessor)((Pair)X).second).isMutable((PropertySet)((Pair)X).first);
			}
			return ans;
		}
	}

	/**
	 * The only instance, created during class initialisation, which runs the private constructor.
	 */
	private static ObjectTypeMgr self = new ObjectTypeMgr ();

}
