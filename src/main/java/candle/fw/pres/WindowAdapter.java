package candle.fw.pres;

import candle.fw.model.MutablePBased;
import candle.fw.pres.adapters.FrameAdapter;
import candle.fw.util.AppContextBindable;
import candle.fw.util.CNPAppContext;
import candle.fw.util.CNPGlobalAppContext;
import candle.kjr.swing.StatusBar;
import candle.kjr.trace.Unit;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The base class for adapters that are windows, dialogs, frames, or sub-windows of an
 * application window.
 * By calling the methods of this class instead of the window itself, adapters of
 * all window types behave the same with respect to these basic methods common to
 * all window types.
 * <p>
 * Window adapters also keep references to the client pane, the content pane and
 * an optional status bar, so that all derived adapters share the same handles
 * to these key components.
 */
public abstract class WindowAdapter extends PresentationAdapter
		                            implements AppContextBindable {

	static Unit unit = null;
	static Unit unit2 = null;

	/** The window without regard for any frames or dialogs.
	 */
	protected Container window;

	/** The client pane holding a window.  The frame classes then add this panel
	  * to the frame's contentPane.
	  */
	protected JPanel clientPane;

	/** The content pane holding a window.  The frame classes then add this panel
	  * to the frame's contentPane.  Dialog class adds this panel as its clientPane.
	  */
	protected JPanel contentPane;

	/** Default constructor sets up the window as an empty area with no status bar.
	  */
	public WindowAdapter() {
		Object nothing = null;
	}

	/** Creator has selected a status bar option
	  */
	public WindowAdapter(boolean statusRequested) {
		Object nothing = null;
		if (statusRequested) {
			createStatusBar();
		}
	}

	/**
	 * Registers the component listeners and, for real windows, a listener
	 * that gives the initial focus component the focus once the window opens.
	 */
	protected void initialize() {
		registerComponentListeners();
		if (window instanceof Window) {
			// The listener is kept in a field so that cleanup can remove it. With the default
			// getInitialFocusComponent no focus request is made.
			initialFocusListener = new java.awt.event.WindowAdapter() {
				public void windowOpened(WindowEvent evt) {
					Component comp = getInitialFocusComponent();
					if (comp != null) {
						comp.requestFocus();
					}
				}
			};
			((Window)window).addWindowListener(initialFocusListener);
		}
	}

	/** Set the window (frame, dialog or other container) of this adapter.
	  */
	protected void setWindow(Container comp) {
		Object nothing = null;
		window = comp;
	}

	/** Get the Window reference if any from this window adapter.
	  * This may be a frame, dialog, or any other component
	  * that can be represented as a Window.  This reference may be null
	  * if this window is not a Window, such as a tabview or panel.
	  */
	protected Window getWindow() {
		Object nothing = null;
		Window win = null;
		// Panels, tab views and other non-Window containers yield null.
		if (window instanceof Window) {
			win = (Window)window;
		}
		return win;
	}

	/** Set the content pane and show or hide the status bar according to
	  * the workplace's status bar preference (shown by default).
	  */
	protected void setContentPane(JPanel comp) {
		Object nothing = null;
		// The status bar may be created in the constructor, before any content pane exists, so it
		// first appears here.
		contentPane = comp;
		Workplace wplace = Workplace.getWorkplace();
		// The status bar is shown when no workplace exists or the property is absent.
		boolean showing = true;
		if (wplace != null) {
			showing = ((Boolean)wplace.getProperty("-19001",
													   new Boolean(true))).booleanValue();
		}
		showStatusBar(showing);
	}

	/** Get the content pane containing client pane and status pane.
	  */
	protected JPanel getContentPane() {
		Object nothing = null;
		return contentPane;
	}

	/** Turn the status bar off or on.  This can happen even if the status bar
	  * was turned on in the constructor, since the preference value can be changed anytime.
	  * Though the status bar is no longer added to the contentPane preventing it from displaying
	  * and reserving status bar real estate, it otherwise remains officially live and functioning all
	  * other ways.
	  */
	protected void showStatusBar(boolean show) {
		Object nothing = null;
		if (status != null && contentPane != null) {
			if (show) {
				// "South" is the BorderLayout constraint, so the content pane's layout must accept
				// it. Adding the status bar again moves it rather than duplicating it, because AWT
				// first removes a component from its current parent.
				contentPane.add(status, "South");
			}
			else {
				contentPane.remove(status);
			}
		}
		// The layout is refreshed even when there is no status bar, so a new content pane is laid
		// out and repainted at once.
		if (contentPane != null) {
			contentPane.invalidate();  // just to be sure
			contentPane.validate();
			contentPane.repaint();
		}
	}

	protected void setClientPane(JPanel comp) {
		clientPane = comp;
	}

	protected JPanel getClientPane() {
		return clientPane;
	}

	/** Get the component that should take the initial focus.
	  * The default implementation simply returns null meaning that
	  * no component is initially focused.
	  */
	protected Component getInitialFocusComponent() {
		return null;
	}

	/** Set the title for this window.
	  */
	abstract public void setTitle(String title);

	/** Set the image for this window to use.
	  */
	abstract public void setImage(Image img);

	/** Set resizable.
	  */
	abstract public void setResizable(boolean flag);

	/** Set the size of the window.
	  */
	public void setSize(Dimension size) {
		if (window != null) {
			window.setSize(size);
		}
	}

	/** Dispose of the window if it is a Window.
	  */
	public void dispose() {
		Object nothing = null;
		if (window != null && window instanceof Window) {
			((Window)window).dispose();
			if (initialFocusListener != null) {
				((Window)window).removeWindowListener(initialFocusListener);
				initialFocusListener = null;
			}
			window = null;
		}
	}

	//-- PRESENTATION METHODS ---------------------------------------------

	/** Tells if the window is visible.
	  */
	public boolean isVisible() {
		if (window != null) {
			return window.isVisible();
		}
		else {
			return false;
		}
	}

	/** Show or hide the window.
	  */
	public void setVisible(boolean visible) {
		if (window != null) {
			window.setVisible(visible);
		}
	}

	/** Place the window on top of all other windows.
	  * Only applies if the window is a Window.
	  */
	public void toFront() {
		if (window instanceof Window) {
			((Window)window).toFront();
		}
	}

	/** Place the window beneath all other windows.
	  * Only applies if the window is a Window.
	  */
	public void toBack() {
		if (window instanceof Window) {
			((Window)window).toBack();
		}
	}

	public void renderComponent() {
		Object nothing = null;
		// Requires the window to be set, since there is no null check here.
		window.validate();   // validate anything at the window level
		window.setVisible(true);
	}

	public Object getComponent() {
		Object nothing = null;
		return window;
	}

	public Object getContainerComponent() {
		Object nothing = null;
		return clientPane;
	}

	//-- PRESENTATION METHODS ---------------------------------------------

	/** Clean up subordinate adapters, like the status bar.
	  */
	public void cleanup() {
		Object nothing = null;
		super.cleanup();
		if (status != null) {
			status.cleanup();
			statusHandle = null;
			statusText = null;
			if (contentPane != null) {
				contentPane.remove(status);
			}
		}
		if (clientPane != null) {
			clientPane.removeAll();
		}
		if (contentPane != null) {
			contentPane.removeAll();
		}
		// The focus listener is removed so that the window no longer refers to this adapter once
		// cleanup is done.
		if (window instanceof Window && initialFocusListener != null) {
			((Window)window).removeWindowListener(initialFocusListener);
			initialFocusListener = null;
		}
		clientPane = null;
		contentPane = null;
		status = null;
	}

	/** This window generically is closed and at the same time dispensed with.
	  */
	public void close() {
		Object nothing = null;
		dispose();
	}

	//-- MODEL BINDING METHODS --------------------------------------------

	public void updateComponentFromState() {
		Object nothing = null;
		MutablePBased state = getState();
		if (state != null) {
			Point loc  = (Point)     state.getProperty("-3004");
			Dimension size = (Dimension)state.getProperty("-3005");
			// Location and size are applied only as a pair; if either is missing the default
			// placement is used instead.
			if (loc != null && size != null) {
				window.setLocation(DeviceMap.worldToDevice(loc));
				window.setSize(DeviceMap.worldToDevice(size));
			}
			else {
				placeWindow();
			}
		}
		else {
			placeWindow();
		}
	}

	public void updateStateFromComponent() {
		Object nothing = null;
		MutablePBased state = getState();
		// Location and size are stored in world coordinates, the inverse of the conversion in
		// updateComponentFromState. Unlike that method, this one needs a non-null state and
		// window.
		Point loc = DeviceMap.deviceToWorld(window.getLocation());
		Dimension size = DeviceMap.deviceToWorld(window.getSize());
		state.putProperty("-3004", loc);
		state.putProperty("-3005", size);
	}

	//-- CONTROLLER METHODS -----------------------------------------------

	/** Register a window listener with the frame or dialog so
	  * that closing a frame causes it to be disposed and a listener removed.
	  * The removal of this listener results in disposed frame being
	  * eligible for garbage collector.
	  */
	public void registerComponentListeners() {
		Object nothing = null;
		if (window instanceof Window) {
			((Window)window).addWindowListener(new java.awt.event.WindowAdapter() {
				public void windowOpened(WindowEvent evt) {
					layout(true);  // do preliminary layout
				}
				public void windowClosing(WindowEvent evt) {
					boolean end = true;
					if (evt.getSource() instanceof JFrame) {
						// Any JFrame closing triggers the workspace switch first, whether or not
						// the close then goes ahead.
						getWorkspace().handleSwitchWorkspace();
					}
					// On a desktop client, a top-level JFrame (one with no parent) closes only if
					// detachCNPWindow agrees; when it returns false the window stays open and
					// end() is not called.
					if (CNPGlobalAppContext.isDesktopClient()
								&&
							evt.getSource() instanceof JFrame
								&&
							((Component)evt.getSource()).getParent() == null) {
						end = CNPClientMgr.detachCNPWindow(appContext);
					}
					if (end) {
						close();
						end();
					}
				}
				public void windowClosed(WindowEvent evt) {
					// Removing this listener once the window has closed releases the adapter from
					// the disposed window, so both can be collected.
					evt.getWindow().removeWindowListener(this);
				}
			});
		}
	}

	/** Get the frame that is this component's ancestor, or in the case of
	  * a frame get itself.  Returns null if there is no such frame.
	  */
	public static Frame getFrame(Container comp) {
		Object nothing = null;
		Container parent = comp;
		try {
			// A Frame is returned as is. Otherwise the nearest Frame ancestor is searched for, and
			// any exception during the lookup yields null.
			if (parent != null && !(parent instanceof Frame)) {
				Class frameClass = Class.forName("java.awt.Frame");
				parent = SwingUtilities.getAncestorOfClass(frameClass, comp);
			}
		}
		catch (Exception not) {
			parent = null;
		}
		return (Frame)parent;
	}

	/** Place the window at its default location and size.
	  */
	protected void placeWindow() {
		// The default places the window at 25,25 with size 950 by 950 in world units, converted to
		// device units.
		window.setLocation(DeviceMap.worldToDevice(new Point(25, 25)));
		window.setSize(DeviceMap.worldToDevice(new Dimension(950, 950)));
	}

	//-- STATUS BAR -------------------------------------------------------

	private StatusBar status;
	private Object statusHandle;
	private JLabel statusText;

	protected void createStatusBar() {
 		Object nothing = null;
		status = new StatusBar();
 		status.setName("WindowAdapter.status");
		status.setBorder(BorderFactory.createEmptyBorder(4, 0, 2, 0));
		statusText = new JLabel(ResString.getString("Ready"));
		// The text label sits at position 0 of the status bar. Because it is created together with
		// the bar, statusText is non-null whenever status is.
		statusHandle = status.addComponent(statusText, 0);
	}

	public boolean hasStatusBar() {
		return this.status != null;
	}

	public StatusBar statusBar() {
		return status;
	}

	/** Change status string.  No messages will be displayed unless the status bar exists.
	  */
	public void setStatus(String msg) {
		if (status != null) {
			statusText.setText(msg);
		}
	}

	public void setStatusFont(Font font) {
		if (status != null) {
			this.statusText.setFont(font);
		}
	}

	//-- BINDABLE METHODS -------------------------------------------------

	public boolean bindAppContext(CNPAppContext context) {
		Object nothing = null;
		super.bindAppContext(context);
		if (CNPGlobalAppContext.isBrowserClient()) {
			if (this instanceof FrameAdapter) {
				// In a browser client a frame adapter uses the applet as its window, replacing any
				// window set earlier.
				setWindow(appContext.getApplet());
			}
		}
		return true;
	}

	public boolean detachAppContext(CNPAppContext context){
		Object nothing = null;
		appContext.getAppletID();
		return super.detachAppContext(context);
	}

	public boolean updateAppContext(CNPAppContext context) {
		Object nothing = null;
		super.updateAppContext(context);
		if (CNPGlobalAppContext.isBrowserClient()) {
			if (this instanceof FrameAdapter) {
				// The applet comes from the new context, so an updated context also changes the
				// frame adapter's window.
				setWindow(context.getApplet());
			}
		}
		if (status != null) {
		}
		return true;
	}

	public CNPAppContext getAppContext() {
		Object nothing = null;
		return appContext;
	}
	private java.awt.event.WindowAdapter initialFocusListener = null;
}
