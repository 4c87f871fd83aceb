package candle.fw.pres.dialogs;

import candle.fw.pres.ActionHandlerAdapter;
import candle.fw.pres.PresentationAdapter;
import candle.kjr.trace.Unit;

import java.awt.Container;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Opens an ExportToDiskDialog for the presentation adapter stored under "-4301".
 */
public class ExportToDiskActionHandler extends ActionHandlerAdapter {
	public static String revisionNumber = "1.2";
	static Unit unit = null;

	/**
	 * Called to determine if the action can be accomplished
	 * at this moment in time. Enabled only if the current adapter is exportable.
	 *
	 * @param map			<CODE>Hashtable</CODE> of variables
	 * @param object		An object to pass to the handler
	 */
	public boolean isEnabled(Hashtable map, Object object,Object [] objArray) {
                Locale locale=null;
		Object adapter = map.get("-4301");
		// Any other adapter type, or no adapter at all, keeps the action disabled.
		if (adapter instanceof PresentationAdapter) {
			return ((PresentationAdapter)adapter).isExportable();
		}
		return false;
	}


	/**
	 * Called to determine if the action can be accomplished
	 * at this moment in time. Uses the first object of the array.
	 *
	 * @param map			<CODE>Hashtable</CODE> of variables
	 * @param objects		<CODE>Array</CODE> of objects to pass to the handler
	 * @param index			The index within the array
	 */
	public boolean isEnabled(Hashtable map,Object [] objects,Object [] objArray, int index) {
		// Only the first object is checked and index is ignored. An empty array throws
		// ArrayIndexOutOfBoundsException.
		return isEnabled(map,objects[0],objArray);
	}
	/**
	 * Action to be executed
	 *
	 * @param map			<CODE>Hashtable</CODE> of variables
	 * @param objects		<CODE>Array</CODE> of object paths to pass in to the handler
	 * @param index			The index within the array
	 */
	public void execute(Hashtable map,Object [] objects,Object [] objArray, int index) {
		Object adapter = map.get("-4301");
		if (adapter instanceof PresentationAdapter)
		{

			// The dialog's parent container comes from "-18007" and may be null. A new dialog is
			// built on every call, and nothing happens without a PresentationAdapter.
			Container c = (Container) map.get("-18007");
			new ExportToDiskDialog((PresentationAdapter)adapter,c,objects);
		}
	}


	/**
	 * Action to be executed for a single object.
	 *
	 * @param map			<CODE>Hashtable</CODE> of variables
	 * @param object		An object passed from the caller
	 */
	public void execute(Hashtable map, Object object,Object []objArray) {
                Locale locale=null;
		// A single object is wrapped in a one-element array so both entry points share the same
		// code.
		Object[] objects = new Object[1];
		objects[0] = object;
		execute(map,objects,objArray,0);
	}

}
