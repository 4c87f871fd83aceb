package candle.fw.pres.dialogs;

import candle.fw.model.FactoryBased;
import candle.fw.model.InvalidObjException;
import candle.fw.model.MutablePBased;
import candle.kjr.trace.Unit;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/** Base class to provide a text component (and dialog display).
 *  The subclass must implement the factory and {@link #popDialog} interface methods.
 *  Used to display the current setting, and/or allow the user to change the definition.
 *  Double click, or use focus gain (via tab key) to invoke dialog for modification.
 */
public abstract class FunctorTextComponent extends JTextField implements FactoryBased {

	
	// Class Variables
	static Unit unit = null;
	
	// Instance variables
    private myMouseAdapter    mma;
    private myFocusAdapter    mfa;
	
    /** The base constructor adds the mouse and focus listeners.
	 */
	public FunctorTextComponent() {
		super();
		Unit trace = unit;

		// Register interests
        mma = new myMouseAdapter(this);
        mfa = new myFocusAdapter(this);
        this.addMouseListener(mma);
        this.addFocusListener(mfa);
	}
	
	/** After construction, initialize is called with the parameters set.
	 */
	public Object initialize( MutablePBased propSet ) throws InvalidObjException
	{
		return this;
	}
	
	/** Clean and prepare to be removed.
	 */
	public void finalize() throws Throwable {
		Unit trace = unit;
		// Only the mouse listener is removed here; the focus listener removes itself on first
		// focus.
		this.removeMouseListener(mma);
		mma = null;
		mfa = null;
		super.finalize();
	}
	
	/** This method is used to activate and display the appropriate modal dialog.
	 * This operation does not return anything, instead the text field itself
	 * is updated directly by the dialog.
	 */
	public abstract void popDialog();
	
    /** Mouse listener.
     * Invokes popDialog when second mouse click.
     */
	static class myMouseAdapter extends MouseAdapter {
		
		// Instance variables
		private final FunctorTextComponent outer;
		
		myMouseAdapter( FunctorTextComponent adapter ) {
			super();
			outer = adapter;
		}
		
        /**
         * Invoked when a mouse button has been released on a component.
         */
        public void mouseReleased(MouseEvent e) {
            Unit trace = unit;

            // Only a left-button release with a click count of exactly 2 opens the dialog, so a
            // triple click does not open it again.
            if ((SwingUtilities.isLeftMouseButton(e)) && (e.getClickCount() == 2))
				outer.popDialog();
        }
	}

    /** Focus listener.
     * Invokes popDialog if the field is empty and/or not defined, and receives focus.
     */
	static class myFocusAdapter extends FocusAdapter {
		
		// Instance variables
		private final FunctorTextComponent outer;
		
		myFocusAdapter( FunctorTextComponent adapter ) {
			super();
			outer = adapter;
		}
		
        /**
         * Invoked when a component gains the keyboard focus.
         */
        public void focusGained(FocusEvent e) {
            // The listener is removed before opening, so later focus gains, including focus
            // returning when the dialog closes, never reopen it.
            outer.removeFocusListener(outer.mfa);
            if (outer.getText().length() == 0)
				outer.popDialog();
        }
	}
}
