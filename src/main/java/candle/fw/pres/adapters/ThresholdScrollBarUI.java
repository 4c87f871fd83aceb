package candle.fw.pres.adapters;

import candle.kjr.trace.Unit;
import candle.kjr.util.Threshold;

import com.objectspace.jgl.Array;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.plaf.basic.BasicScrollBarUI;

/**
 * Scroll bar UI whose arrow buttons are ThresholdArrowButtons. Mouse events on them are forwarded
 * to arrow listeners together with which arrow was hit.
 */
public class ThresholdScrollBarUI extends BasicScrollBarUI implements MouseListener {

	public static final int INCREMENT_BUTTON = 0;
	public static final int DECREMENT_BUTTON = 1;
	
	private static final int MOUSE_CLICKED = 0;
	private static final int MOUSE_PRESSED = 1;
	private static final int MOUSE_RELEASED = 2;
	private static final int MOUSE_ENTERED = 3;
	private static final int MOUSE_EXITED = 4;
	
	static Unit unit = null;
	
    public Rectangle getThumbBounds() {
		Object result = null;
    	return super.getThumbBounds();
    }
    
	/**
	 * Sets the arrow color for specific arrow. Decrement arrow on top, and 
	 * increment on bottom.
	 */
	public void setArrowColor(Threshold color, int button) {
		Object result = null;
		// Any value other than INCREMENT_BUTTON colours the decrease arrow. The buttons must
		// already have been created.
		if (button == INCREMENT_BUTTON) // bottom arrow, increment
	        ((ThresholdArrowButton) increaseButton).setColor(color);
		else // top arrow, decrement
	        ((ThresholdArrowButton) decreaseButton).setColor(color);
	}

	/**
	 * Create a new top arrow button, and add ourselves as a mouse listener
	 */
	protected JButton createDecreaseButton(int orientation) {
		decreaseButton = new ThresholdArrowButton(orientation);
		// Registering here routes every mouse event on the arrow through fireEvent.
		decreaseButton.addMouseListener(this);
        return decreaseButton;
	}

	/**
	 * Create a new bottom arrow button, and add ourselves as a mouse listener
	 */
	protected JButton createIncreaseButton(int orientation) {
		increaseButton = new ThresholdArrowButton(orientation);
		increaseButton.addMouseListener(this);
        return increaseButton;
	}

	/**
	 * Remove our mouse listeners that we've added to the arrow buttons. Clear
	 * the references so we can be GCed.
	 */
	public void cleanup() {
		// Must run only after the buttons are created, and only once, because the fields are
		// nulled.
		increaseButton.removeMouseListener(this);
		decreaseButton.removeMouseListener(this);
		increaseButton = null;
		decreaseButton = null;
 		if(listeners != null ) {
			listeners.clear();
			listeners = null;
		}
	}
	
	/**
	 * Called when the mouse is clicked
	 */
	public void mouseClicked(MouseEvent e) {
		fireEvent(MOUSE_CLICKED, e);
	}
	
	/**
	 * Called on mouse down
	 */
	public void mousePressed(MouseEvent e) {
		fireEvent(MOUSE_PRESSED, e);
	}
	
	/**
	 * Called on mouse up
	 */
	public void mouseReleased(MouseEvent e) {
		fireEvent(MOUSE_RELEASED, e);
	}
	
	public void mouseEntered(MouseEvent e) {
		fireEvent(MOUSE_ENTERED, e);
	}
	
	public void mouseExited(MouseEvent e) {
		fireEvent(MOUSE_EXITED, e);
	}
	
	/**
	 * Fire an event on the internal list of listeners
	 */
	private void fireEvent(int which, MouseEvent e) {
		// Without listeners, nothing happens. Any source other than the increase button is
		// reported as DECREMENT_BUTTON.
		if(listeners != null ) {
			JButton arrow = (JButton) e.getSource();
			int direction;
			if (arrow == increaseButton) // bottom arrow
	    	    direction = INCREMENT_BUTTON;
			else
	    	    direction = DECREMENT_BUTTON;
	    	    
			// One event object is shared by all listeners for this mouse event.
			ThresholdScrollBarArrowEvent event = new ThresholdScrollBarArrowEvent(this, direction);
			for(Enumeration enum1 = listeners.elements(); enum1.hasMoreElements(); ) {
		    	ThresholdScrollBarArrowEventListener listener = (ThresholdScrollBarArrowEventListener)enum1.nextElement();
		    	// An exception from one listener is swallowed so the remaining listeners are still
		    	// notified.
		    	try {
		        	switch(which) {
		        	case MOUSE_CLICKED:
						listener.mouseClicked(event);
						break;
		        	case MOUSE_PRESSED:
						listener.mousePressed(event);
						break;
		        	case MOUSE_RELEASED:
						listener.mouseReleased(event);
						break;
		        	case MOUSE_ENTERED:
						listener.mouseEntered(event);
						break;
		        	case MOUSE_EXITED:
						listener.mouseExited(event);
						break;
		        	default:
						break;
		        	}
		    	} catch(Exception ee) {
		    	}
			}
			arrow = null;
		}
	}
	
	/**
	 * Add a listener
	 */
	public void addThresholdScrollBarArrowEventListener(ThresholdScrollBarArrowEventListener l) {
		if(listeners == null) {
			// The list is created on the first add.
			listeners = new Array();
		}
		listeners.pushBack(l);
	}
	
	/**
	 * Remove a listener
	 */
	public void removeThresholdScrollBarArrowEventListener(ThresholdScrollBarArrowEventListener l) {
		if(listeners != null ) {
			listeners.remove(l);
		}
	}

	private ThresholdArrowButton increaseButton = null;
	private ThresholdArrowButton decreaseButton = null;
	private Array listeners = null;

	private static final long serialVersionUID = 0x40000L; // Version ID for serialization
}
