package candle.fw.pres.dialogs;

import candle.fw.pres.ActionAdapter;
import candle.fw.pres.ActionHandlerAdapter;
import candle.fw.pres.Adapter;
import candle.fw.pres.Context;
import candle.kjr.trace.Unit;

import java.util.Hashtable;
import java.util.Locale;

/**
 * Removes the passed object from the context of the adapter stored under "-4301". adjustAction
 * leaves the action unchanged.
 */
public class EvtRemoveActionHandler extends ActionHandlerAdapter {
	static Unit unit = null;

	/**
	 * Called to potentially adjust the state of the action before it
	 * is used. May be ignored (if there is no information to adjust
	 * the action) or passed on through.
	 *
	 * @param map			<CODE>Hashtable</CODE> of variables
	 * @param object		An object passed from the caller
	 * @param adapter		<CODE>ActionAdapter</CODE> to be adjusted
	 */
	public ActionAdapter	adjustAction(Hashtable map,Object  object,Object [] objArray,ActionAdapter adapter) {
		return adapter;
	}
	/**
	 * Action to be executed: removes the object from the adapter's context.
	 *
	 * @param map			<CODE>Hashtable</CODE> of variables
	 * @param object		An object passed from the caller
	 */
	public void execute(Hashtable map, Object object,Object []objArray) {
		Locale locale=null;
		Object adapter = map.get("-4301");
		// Sanity check that we were passed valid input.
		if (adapter != null) {
			// Nothing is removed when either the adapter or its context is missing.
			Context c = ((Adapter)adapter).getContext();
			if (c != null) {
				c.removeObject(object);		// tree
			}
		}
	}
}
