package candle.fw.pres.dialogs;

import candle.fw.pres.ActionAdapter;
import candle.fw.pres.ActionHandlerAdapter;
import candle.fw.pres.Adapter;
import candle.kjr.trace.Unit;

import java.util.Hashtable;
import java.util.Locale;

/**
 * Hides the passed object through the adapter stored in the map under "-4301". adjustAction leaves
 * the action unchanged.
 */
public class EvtHideActionHandler extends ActionHandlerAdapter {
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
		Locale locale=null;
		return adapter;
	}
	/**
	 * Action to be executed: hides the object in the current adapter.
	 *
	 * @param map			<CODE>Hashtable</CODE> of variables
	 * @param object		An object passed from the caller
	 */
	public void execute(Hashtable map, Object object,Object []objArray) {
		Locale locale=null;
		// Nothing is hidden when the map has no adapter. A non-null value must be an Adapter or
		// the cast fails.
		Object adapter = map.get("-4301");
		// Sanity check that we were passed valid input.
		if (adapter != null) {
			((Adapter)adapter).hideObject(object);	// tree		
		}
	}
}
