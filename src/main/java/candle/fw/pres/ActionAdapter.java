package candle.fw.pres;

import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedModel;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.UnaryPredicate;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Enumeration;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

/**
* This Action class is intended to serve as a common adapter
* that may facilitate common object movement across boundaries within
* applications. Each instance of this class knows how to trigger an
* event to a supplied listener given an integer. The
* ResourceGroup holds and manages GUI text and iconic 'look-and-feel'
* for instances of this class. An additional layer is added between
* instances of this class and instances of the interface
* ActionAdapterListener: the ActionAdapterEvent holds the data
* instances of this class hold which needs to be exposed to receiving
* objects.
*
* The class is made dependent of Swing by being a subclass of Swing
* class AbstractAction.
*
* The enabled status of an instance can be controlled by registering
* it with a command notifier (see
* <code>registerWithCommandNotifier</code>).
*/
public class ActionAdapter extends AbstractAction implements PBasedModel.Listener {
	/** Unit for this class. */
	static Unit unit = null;
	
	
	/**
	 * Every construction raises instanceCounter twice, once in the constructor and once in init.
	 * The first adapter ends with ID 2 and the next with ID 4.
	 */
	public int actionAdapterID;
	private static int instanceCounter = 0;

	/**
	 * Creates a new instance of this class inititalized with the
	 * supplied parameters.
	 *
	 * @param func_ The ActionAdapterListener instance which is to receive
	 * the ActionAdapterEvent when it is triggered.
	 * @param ActionAdapterEvent_ The event that the instance to
	 * construct will trigger when it is triggered.
	 * @param object_ The object holding the ResourceGroup to attach to
	 * the instance, and which is passed along with triggered events.
	 */
	public ActionAdapter(ActionAdapterListener func_,
						 int ActionAdapterEvent_,
						 PBased object_) {
		actionAdapterID = ++instanceCounter;	
		
		// object_ must be non-null, and its "-1031" property must be a ResourceGroup or absent.
		init(func_, ActionAdapterEvent_, (ResourceGroup)object_.getProperty("-1031"));

		// The object is set after init, and every triggered event carries it.
		this.object = object_;
	}
	
	/**
	 * Creates a new instance of this ActionAdapter that is not
	 * accosicated with an external object (but it can still be used
	 * as a single unit, keeping its internal state). See the
	 * documentation for the <code>ActionAdapterEvent</code> class for
	 * more detail.
	 *
	 * @param func_ The ActionAdapterListener instance which is to receive
	 * the ActionAdapterEvent when it is triggered.
	 * @param ActionAdapterEvent_ The event that the instance to
	 * construct will trigger when it is triggered.
	 * @param resGrp The ResourceGroup to attach to the instance.
	 */
	public ActionAdapter(ActionAdapterListener func_,
						 int ActionAdapterEvent_,
						 ResourceGroup resGrp) {
		actionAdapterID = ++instanceCounter;	

		// With no associated object, events are built without one.
		init(func_, ActionAdapterEvent_, resGrp);
	}

	/**
	 * This method is a convenience method for establishing state and
	 * adjusting internal settings. It is only to be called from the
	 * constructors.
	 *
	 * @param actionAdapterListener The back call object.
	 * @param event The integer uniquely identifying the back call
	 * object.
	 * @param resGrp The ResourceGroup instance as a collection of
	 * various resources for this ationAdapter instance.
	 */
	private void init(ActionAdapterListener actionAdapterListener,
					  int event,
					  ResourceGroup resGrp) {
		actionAdapterID = ++instanceCounter;	

		this.callBack = actionAdapterListener;
		this.action = event;
		this.resGroup = resGrp;
	}
	
	/**
	 * Creates a new instance of this ActionAdapter that is not
	 * accosicated with an external object (but it can still be used
	 * as a single unit, keeping its internal state).
	 *
	 * @param callerID The ActionAdapterListener instance which is to receive
	 * the ActionAdapterEvent when it is triggered.
	 * @param event The event that the instance to construct will
	 * trigger when it is triggered.
	 * @param textResID The text that is valid for this
	 * action adapter.
	 * @param iconResID The icon for this action's instance.
	 * @param shortDescriptResID The short description for the instance.
	 * @param longDescriptResID The long description for the instance.
	 */
	public ActionAdapter(ActionAdapterListener callerID,
						 int event,
						 String textResID,
						 Icon iconResID,
						 String shortDescriptResID,
						 String longDescriptResID) {
		actionAdapterID = ++instanceCounter;	

		// The texts are stored under three keys: the default text, "_S" for short and "_L" for
		// long. The Swing action values (NAME, descriptions, icon) are not set here; only
		// setResourceGroup copies them into the action.
		ResourceGroup resGrp = new ResourceGroup();
		resGrp.setText(textResID);
		resGrp.setIcon(iconResID);
		resGrp.setText("_S", shortDescriptResID);
		resGrp.setText("_L", longDescriptResID);
		init(callerID,
			 event,
			 resGrp);
	}
	
	/**
	 * Creates a new instance of this ActionAdapter that is not
	 * accosicated with an external object (but it can still be used
	 * as a single unit, keeping its internal state). The short and
	 * long description for the action adapter will both be the same
	 * as the text description.
	 *
	 * @param callerID The ActionAdapterListener instance which is to receive
	 * the ActionAdapterEvent when it is triggered.
	 * @param event The event that the instance to construct will
	 * trigger when it is triggered.
	 * @param textResID The text for the instance.
	 * @param icon The icon for this action's instance.
	 */
	public ActionAdapter(ActionAdapterListener callerID,
						 int event,
						 String textResID,
						 Icon icon) {
		this(callerID, event, textResID, icon, textResID, textResID);
	}
	
	/**
	 * Creates a new instance of this ActionAdapter that is not
	 * accosicated with an external object (but it can still be used
	 * as a single unit, keeping its internal state). The short and
	 * long description for the action adapter will both be the same
	 * as the text description, and no icon is specified.
	 *
	 * @param callerID The ActionAdapterListener instance which is to receive
	 * the ActionAdapterEvent when it is triggered.
	 * @param event The event that the instance to construct will
	 * trigger when it is triggered.
	 * @param textResID The text for the instance.
	 */
	public ActionAdapter(ActionAdapterListener callerID,
						 int event,
						 String textResID) {
		this(callerID, event, textResID, null);
	}
	
	/**
	 * Creates a new instance of this ActionAdapter that is not
	 * accosicated with an external object (but it can still be used
	 * as a single unit, keeping its internal state).
	 *
	 * @param callerID The ActionAdapterListener instance which is to receive
	 * the ActionAdapterEvent when it is triggered.
	 * @param event The event that the instance to construct will
	 * trigger when it is triggered.
	 */
	public ActionAdapter(ActionAdapterListener callerID,
						 int event) {

		// Text and icon are null, so getText and getIcon return whatever ResourceGroup holds for
		// null.
		this(callerID, event, null, null);
	}

	/**
	 * Creates a new ActionAdapterEvent holding this adapter, its action
	 * and the supplied event, and also the associated object if one has
	 * been set. This event is then passed to the ActionAdapterListener
	 * instance that this action adapter is associated with.
	 *
	 * @param e Event that has caused the call to this method.
	 * @see javax.swing.Action
	 */
	public void actionPerformed(ActionEvent e) {
		ActionAdapterEvent ActionAdapterEvent_ = null;
		
		//Check if an object has been associated with this adapter.
		if (object == null) {
			// The object-free event form is used whenever no object has been set, including after
			// cleanup.
			ActionAdapterEvent_ = new ActionAdapterEvent(this, action, e);
		} else {
			ActionAdapterEvent_ = new ActionAdapterEvent(this, action, e, object);
		}
		
		// callBack is null after cleanup, so the adapter must not be triggered after cleanup.
		callBack.actionPerformed(ActionAdapterEvent_);
	}
	
	/**
	 * Deregisters from every notifier it was registered with, then drops all references.
	 * Afterwards the text, icon and resource-group accessors have no ResourceGroup to read.
	 */
	public void cleanup() {
		if (commandNotifiers != null) {
			//Deregister this action adapter.
			Enumeration enume = this.commandNotifiers.elements();
			if (enume != null) {
				while (enume.hasMoreElements()) {
					// deregisterFromCommandNotifier does not edit commandNotifiers, so iterating
					// it here is unaffected.
					deregisterFromCommandNotifier((PBasedModel)enume.nextElement());
				}
        	}
			
			commandNotifiers.clear();
			commandNotifiers = null;
    	}
		
		callBack = null;
		resGroup = null;
		object = null;
		component = null;
		inputEvent = null;
		try {
			finalize();
		} catch (Throwable t) {
			//Do nothing.
		}
	}
	
	/**
	 * Gets the ActionAdapterListener that this ActionAdapter instance is
	 * associated with.
	 *
	 */
	public ActionAdapterListener getActionAdapterListener() {
		return callBack;
	}
	
	/**
	 * Gets the action that this ActionAdapter instance sends when it is triggered.
	 *
	 */
	public int getAction() {
		return action;
	}
	
	/**
	 * Gets the default text description for this ActionAdapter.
	 */
	public String getText() {
		return this.resGroup.getText();
	}
	
	/**
	 * Gets the default icon for this ActionAdapter.
	 */
	public Icon getIcon() {
		return this.resGroup.getIcon();
	}
	
	/**
	 *  Specifies an explicit image icon for this ActionAdapter.
	 */
	public void setIcon(Icon icon) {
		resGroup.setIcon(icon);
	}
	
	/**
	 *  Specifies an explicit text description for this ActionAdapter.
	 */
	public void setText(String text) {
		resGroup.setText(text);
	}
	
	/**
	 * Gets the short text description for this ActionAdapter.
	 */
	public String getShortText() {
		return this.resGroup.getText("_S");
	}
	
	/**
	 * Gets the long text description for this ActionAdapter.
	 */
	public String getLongText() {
		return this.resGroup.getText("_L");
	}
	
	/**
	 * A convenience property that indicates the usage of a
	 * ActionAdapter. For example, a radiobutton can be selected or
	 * not. This property can be thought of as the property indicating
	 * the 'on/off', 'true/false', 'up/down' status etc. of the
	 * command associated with the action adapter.
	 *
	 * @param selected A flag that is supplied to indicate whether
	 * or not the selected property for this ActionAdapter should be
	 * set to TRUE or FALSE.
	 */
	public void setSelected(boolean selected) {
		// The flag is stored as a Swing action value under "-4007", where isSelected reads it.
		putValue("-4007", new Boolean(selected));
	}
	
	/**
	 * A convenience property that returns a boolean that reflects an
	 * internally set property in this ActionAdapter instance.
	 *
	 * @return true if the selected property for this ActionAdapter has been set
	 * to true.  Returns false otherwise.
	 */
	public boolean isSelected() {
		Object select = null;
		// When the flag was never set, false is returned; a non-Boolean value fails on the cast.
		if ((select = getValue("-4007")) != null)
			return (((Boolean)select).booleanValue());
		else
			return false;
	}
	
	/**
	 * Gets the associated object.
	 */
	public Object getObject() {
		return this.object;
	}
	
	/**
	 * Specifies the associated object.
	 */
	public void setObject(Object object_) {
		this.object = object_;
	}
	
	/**
	 * Gets the associated Swing component.
	 */
	public Component getComponent() {
		return this.component;
	}
	
	/**
	 * Sets the associated Swing component.
	 */
	public void setComponent(Component c) {
		this.component = c;
	}
	
	/**
	 * This method returns the AdapterInputEvent that has been
	 * associated with the action adapter. If the action adapter has
	 * not got an associated input event, null is returned. See
	 * <code>setInputEvent</code> for more.
	 *
	 * @return An empty reference if an input event has not been
	 * associated with the action adapter, or the stored AdapterInputEvent
	 * if such an instance has been associated with the action adapter.
	 */
	public  AdapterInputEvent getInputEvent() {
		return this.inputEvent;
	}
	
	/**
	 * This method sets the <code>AdapterInputEvent</code> instance
	 * that is associated with the action adapter.
	 *
	 * @param inputEvent_ The AdapterInputEvent instance that this action
	 * adapter is to be associated with.
	 */
	public  void setInputEvent(AdapterInputEvent inputEvent_) {
		this.inputEvent = inputEvent_;
	}
	
	/**
	 * Gets the <code>ResourceGroup</code> associated with this
	 * <code>ActionAdapter</code>.
	 */
	public ResourceGroup getResourceGroup() {
		return resGroup;
	}
	
	/**
	 * Sets the ResourceGroup associated with this
	 * <code>ActionAdapter</code>, and also updates the underlying Swing
	 * action attributes.
	 *
	 * @param resGroup The set of resources for this
	 * <code>ActionAdapter</code> instance. Required.
	 *
	 * @exception NullPointerException If the parameter is
	 * <code>null</code>.
	 */
	public void setResourceGroup(ResourceGroup resGroup) {
		// A null group is rejected because the getters below read through it.
		if (resGroup == null)
			throw new NullPointerException();
		
		this.resGroup = resGroup;
		//Update the swing action.		
		String textShort = null;
		String textLong = null;
		String textDescript = null;
		Icon icon = null;
		// Only non-null values are pushed. A null text or icon leaves the earlier Swing value in
		// place.
		if ((textDescript = getText()) != null)
			putValue(Action.NAME, textDescript);
		if ((textShort = getShortText()) != null)
			putValue(Action.SHORT_DESCRIPTION, textShort);
		if ((textLong = getLongText()) != null)
			putValue(Action.LONG_DESCRIPTION, textLong);
		if ((icon = getIcon()) != null)
			putValue(Action.SMALL_ICON, icon);
	}
	
	/**
	 * This method swaps the ResourceGroup instances associated with
	 * the input parameter this ActionAdapter.
	 *
	 * @param adapter An ActionAdapter to swap resource groups with.
	 */
	public void swapResourceGroups(ActionAdapter adapter) {
		if (adapter == null)
			throw new NullPointerException();
		
		// This adapter only takes the other group into its field, so its Swing values are not
		// refreshed. The other adapter goes through setResourceGroup, which refreshes them and
		// rejects a null group.
		ResourceGroup tmp = this.resGroup;
		this.resGroup = adapter.getResourceGroup();
		adapter.setResourceGroup(tmp);
	}
	
	/**
	 * Registers this action adapter to a command notifier, so that it
	 * can receive command changes from the notifier.
	 *
	 * @param notifier The model to register this adapter with.
	 */
	public void registerWithCommandNotifier(PBasedModel notifier) {
		// A null notifier is ignored.
		if (notifier != null) {
    		//Create a predicate that identifies the event that this listener is interested in.
    		UnaryPredicate filter =  new UnaryPredicate() {
    			/**
    			 * Evaluates the event to see if is the right one (a 'GUI command
    			 * change' event, as defined relative this action adapter).
    			 */
    			public boolean execute(Object event) {
    				// Only events whose "-15030" property equals "-11027" reach this listener.
    				String commandPropertyID = (String)((PBasedEvent)event).getProperty("-15030");
    				if (commandPropertyID != null &&
    					commandPropertyID.equals("-11027"))
    					return true;
    				else
    					return false;
        		}
    		};
    		
			//Register this action adapter with the command notifier, using a property filter.
			notifier.addPBasedListener(this, filter);
			
			// The same notifier registered twice is listed twice.
			if (this.commandNotifiers == null)
				this.commandNotifiers = new Array();
			this.commandNotifiers.add(notifier);
		}
	}
	
	/**
	 * Deregisters this action adapter from a command notifier.
	 *
	 */
	public void deregisterFromCommandNotifier(PBasedModel notifier) {
		if (notifier != null) {
			// The notifier stays in commandNotifiers; only cleanup clears that list.
			notifier.removePBasedListener(this);
		}
	}

	public void propertyChanged(PBasedEvent event) {
		//Do nothing.
	}
	
	public void propertyAdded(PBasedEvent event) {
		// The event source must be a MutablePBased. Any failure, including a cast failure, is
		// swallowed, and then the "-11027" marker is not removed.
		try {
			//Get the model...
			MutablePBased changedModel = (MutablePBased)event.getSource();

			//Handle the command named by the event, then remove the
			//command change marker from the model.
			String propertyID = (String)event.getProperty("-15040");
			handleCommand(propertyID, changedModel);
			// The marker is removed after the command is handled, so handleCommand still sees the
			// model with it.
			changedModel.removeProperty("-11027");
		} catch (Exception e) {
			//Do nothing.
		}
	}
	
	public void propertyRemoved(PBasedEvent event) {
		//Do nothing.
	}
	
	private void handleCommand(String propertyID, PBased changedModel) {
		if (propertyID != null) {
    		Object property = changedModel.getProperty(propertyID);
    		// Only the "-11028" command is handled. Its value must be a Boolean and becomes the
    		// enabled state.
    		if (property != null && propertyID.equals("-11028")) {
				this.setEnabled(((Boolean)property).booleanValue());
    		}
		}//if
	}
	
	private Object object;//The object passed along with the events triggered by this ActionAdapter.
	
	/** The resources for this action adapter: texts and icon. */
	private ResourceGroup resGroup;
	
	/** The interface implemented by the listener of this adapter's
	actions. */
	private ActionAdapterListener callBack;
	
	/** The integer value that is sent under the event that is
	triggered from this adapter. */
	private int action;
	
	/** The GUI associated with this action adapter. */
	private Component component;
	
	/** An additional event argument.  */
	private AdapterInputEvent inputEvent;
	
	/**
	 * To keep track of the possible comand notifiers on this action adapter.
	 */
	private Array commandNotifiers;
}
