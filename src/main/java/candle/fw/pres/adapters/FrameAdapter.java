package candle.fw.pres.adapters;

import candle.fw.pres.FrameMgr;
import candle.fw.pres.MenuBarAdapter;
import candle.fw.pres.WindowAdapter;
import candle.fw.pres.Workplace;
import candle.fw.util.AppContextBindable;
import candle.fw.util.CNPAppContext;
import candle.fw.util.CNPGlobalAppContext;
import candle.kjr.trace.Unit;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JRootPane;

/**
 * Base class for all Frame adapters.
 */
public class FrameAdapter extends WindowAdapter implements AppContextBindable
{
	static Unit unit;

	static Unit unit2;

	private static int frameAdapterCounter = 0;

	public int frameAdapterID;

	private JFrame frame;

	// menu bar adapter.
	private MenuBarAdapter menuBarAdapter;

	// tool bar adapter.
	private ToolBarAdapter toolBarAdapter;

	/**
	 * Content panel used in the applet context; it can act as a validate root.
	 */
	static class InvalidateRootPanel extends JPanel
	{
		// If true, revalidation of any of its subcomponents will cause it to
		// revalidate only its content, not invalidating the rest of the app's
		// content.
		private boolean validateRoot = true;

		private final FrameAdapter owner;

		public InvalidateRootPanel(FrameAdapter owner, LayoutManager manager)
		{
			super(manager);
			this.owner = owner;
		}

		public boolean isValidateRoot()
		{
			return validateRoot;
		}

		public void setValidateRoot(boolean validate)
		{
			this.validateRoot = validate;
		}
	}

	/**
	 * Returns whether the content pane is a validate root.
	 */
	public boolean isValidateRoot()
	{
		return contentPane.isValidateRoot();
	}

	/**
	 * Sets the validate root flag if the content pane is an applet panel.
	 */
	public void setValidateRoot(boolean validate)
	{
		// Only the applet-side panel carries the flag, so on a desktop frame this call does
		// nothing.
		if (contentPane != null && contentPane instanceof InvalidateRootPanel)
			((InvalidateRootPanel) contentPane).setValidateRoot(validate);
	}

	/**
	 * Returns true if the given container is this adapter's content pane.
	 */
	public boolean isSameContentPane(Container componentContainer)
	{
		if (componentContainer == contentPane)
			return true;
		else
			return false;
	}

	/**
	 * Creates a frame adapter for the given application context.
	 */
	public static FrameAdapter make(final CNPAppContext appContext)
	{
		return new FrameAdapter(appContext);
	}



	/**
	 * Constructs the Frame adapter for the given Application Context.<br>
	 * 
	 * @param appContext -
	 *            application context
	 */
	public FrameAdapter(final CNPAppContext appContext)
	{
		// Pre-increment, so the first adapter gets ID 1 and each later instance the next integer.
		frameAdapterID = ++frameAdapterCounter;
		appContext.bindObject(this);

		JPanel jFramePanel = null;
		InvalidateRootPanel jAppletPanel = null;

		// always create a client panel add the application components to this
		// client panel.
		JPanel clientPanel = new JPanel(new BorderLayout());

		if (CNPGlobalAppContext.isDesktopClient())
		{
			// createComponent may be overridden, but it must still return a JFrame or this cast
			// throws ClassCastException.
			frame = (JFrame) createComponent();
			// With this setting the close button neither hides nor disposes the frame, so any
			// closing has to be done by whoever handles the window event.
			frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

			// This cast holds for the content pane Swing's default root pane creates; a
			// createComponent that installs a different content pane would fail here.
			jFramePanel = (JPanel) frame.getContentPane();
			// set the frame window adapter
			setWindow(frame);

			// add the clientPanel in the frame panel.
			jFramePanel.add(clientPanel, BorderLayout.CENTER);
		}
		else
		{
			InvalidateRootPanel invalidateRootPanel = new InvalidateRootPanel(
					this, new BorderLayout());
			jAppletPanel = invalidateRootPanel;

			JApplet jApplet = (JApplet) appContext.getApplet();

			//
			// Set the content pane on the Applet only if frames are already
			// registered.
			//
			if (FrameMgr.getFrameCount() >= 1)
			{
				jApplet.setContentPane(invalidateRootPanel);
			}
			setWindow(jApplet);

			// add the clientPanel in the applet panel.
			invalidateRootPanel.add(clientPanel, BorderLayout.CENTER);
		}

		createStatusBar();

		// The content pane is chosen by the same desktop test as above, so exactly one of the two
		// panels is non-null here.
		if (CNPGlobalAppContext.isDesktopClient())
			setContentPane(jFramePanel);
		else
			setContentPane(jAppletPanel);

		// set the client panel.
		setClientPane(clientPanel);

		// Registration comes after the panes are set, so later adapters see a count that includes
		// this one.
		FrameMgr.addFrame(this);

		// initialize runs last, once the panes are set and the frame is registered.
		initialize();
	}

	/**
	 * Sets the frame title. Desktop client only.
	 */
	public void setTitle(final String title)
	{
		if (CNPGlobalAppContext.isDesktopClient())
            frame.setTitle(title);
	}

	/**
	 * Sets the frame icon image. Desktop client only.
	 */
	public void setImage(final Image image)
	{
		if (CNPGlobalAppContext.isDesktopClient())
		{
			if (frame.getIconImage() != null)
				frame.getIconImage().flush();

			frame.setIconImage(image);
		}
	}

	/**
	 * Set the resizable flag of the frame. Desktop client only.
	 */
	public void setResizable(final boolean resizable)
	{
		if (CNPGlobalAppContext.isDesktopClient())
            frame.setResizable(resizable);
	}

	/**
	 * Set the menu bar adapter.
	 */
	public void setMenuBar()
	{
		if (menuBarAdapter != null)
		{
			setMenuBar(menuBarAdapter, true);
		}
	}

	/**
	 * Set the menu bar adapter.
	 */
	public void setMenuBar(MenuBarAdapter menuBarAdapter, boolean provideToApplet)
	{
		// A null adapter throws before any field changes.
		if (menuBarAdapter == null)
			throw new NullPointerException();

		this.menuBarAdapter = menuBarAdapter;

		if (CNPGlobalAppContext.isDesktopClient())
		{
           
			frame.setJMenuBar((JMenuBar) menuBarAdapter.getComponent());
		}
		else
		{
			// In the applet case the bar is shown only when provideToApplet is true and both the
			// context and the applet exist; otherwise the adapter is stored but not attached.
			if (provideToApplet && appContext != null)
			{
				JApplet jApplet = (JApplet) appContext.getApplet();
				if (jApplet != null)
				{
					if (menuBarAdapter != null)
					{
						JMenuBar mb = (JMenuBar) menuBarAdapter.getComponent();
						if (mb != null)
						{
							JRootPane rootPane = jApplet.getRootPane();
							rootPane.setJMenuBar(mb);
						}
					}
				}
			}
		}
	}

	/**
	 * Gets the menu bar adapter.
	 */
	public final MenuBarAdapter getMenuBar()
	{
		return menuBarAdapter;
	}

	/**
	 * Sets the tool bar adapter.
	 */
	public void setToolBar(ToolBarAdapter toolBarAdapter, boolean visible)
	{
		if (toolBarAdapter == null)
			throw new NullPointerException();

		this.toolBarAdapter = toolBarAdapter;

		if (visible)
		{
			// A visible request can still be overruled by this workplace property, with true
			// passed as the fallback value.
			Boolean showSetting = (Boolean) Workplace.getWorkplace()
					.getProperty("-19000", new Boolean(true));
			setToolBar(showSetting.booleanValue());
		}
	}

	/**
	 * Adds or removes the tool bar component and revalidates the content pane.
	 */
	private void setToolBar(boolean visible)
	{
		if (visible)
		{
			contentPane.add((Component) toolBarAdapter.getLayoutComponent(), BorderLayout.NORTH);
		}
		else
		{
			contentPane.remove((Component) toolBarAdapter.getLayoutComponent());
		}

		// invalidate followed by validate lays the pane out at once; repaint then redraws the area
		// the tool bar used or now covers.
		contentPane.invalidate();
		contentPane.validate();
		contentPane.repaint();
	}

	/**
	 * Shows/hides the ToolBar
	 */
	public void showToolBar(boolean visible)
	{
		if (toolBarAdapter != null)
		{
			setToolBar(visible);
		}
	}

	/**
	 * Gets the tool bar adapter.
	 */
	public final ToolBarAdapter getToolBar()
	{
		return toolBarAdapter;
	}

	/**
	 * Cleanup code.
	 */
	public void cleanup()
	{
		// Order: superclass cleanup, then deregistration, then ending the bars. Nulling the fields
		// means a second cleanup does not end them again.
		super.cleanup();

		FrameMgr.removeFrame(this);

		if (menuBarAdapter != null)
		{
			menuBarAdapter.end();
			menuBarAdapter = null;
		}

		if (toolBarAdapter != null)
		{
			toolBarAdapter.end();
			toolBarAdapter = null;
		}

		frame = null;
	}

	/**
	 * Used for cascade frames. gets the position of each frame with respect to
	 * the root frame position.
	 */
	public Rectangle getCascadeFramePosition()
	{
		int top = 0;
		int oneThirdOfScreen = 0;

		// On the desktop the offset is the frame's top inset; otherwise it is 0.
		Insets jFrameInsets = CNPGlobalAppContext.isDesktopClient() ? frame.getInsets() : null;
		Component window = CNPGlobalAppContext.isDesktopClient() ? (Component) frame
				: (Component) appContext.getApplet();

		if (CNPGlobalAppContext.isDesktopClient())
			top = jFrameInsets.top;

		Rectangle frameBounds = window.getBounds();

		Dimension screenDim = window.getToolkit().getScreenSize();

		// Example: a frame at (100, 50), 400x300, top inset 30, on a 1024x768 screen gives (130,
		// 80). If 130 + 400 exceeded 1024, x would reset to oneThirdOfScreen, which is 0.
		int xPos = frameBounds.x + top;
		int yPos = frameBounds.y + top;

		if ((xPos + frameBounds.width) > screenDim.width)
			xPos = oneThirdOfScreen;

		if ((yPos + frameBounds.height) > screenDim.height)
			yPos = oneThirdOfScreen;

		return new Rectangle(xPos, yPos, frameBounds.width, frameBounds.height);
	}

	/**
	 * Used for cascade frames.
	 */
	public void setCascadeFramePosition(FrameAdapter lastChildFrame)
	{
		if (lastChildFrame != null)
		{
			Rectangle lastCascadeFramePosition = lastChildFrame.getCascadeFramePosition();
			// The new frame takes the last child's size as well as its shifted position.
			frame.setBounds(lastCascadeFramePosition.x, lastCascadeFramePosition.y,
					lastCascadeFramePosition.width, lastCascadeFramePosition.height);
		}
	}

	/**
	 * Creates the actual component instance.
	 */
	protected Component createComponent()
	{
		return new JFrame();
	}

	/**
	 * Binds to the specified application context.
	 */
	public boolean bindAppContext(final CNPAppContext newAppContext)
	{
		super.bindAppContext(newAppContext);
		return true;
	}

	/**
	 * Detaches from the application context.
	 */
	public boolean detachAppContext(final CNPAppContext appCtx)
	{
		appContext.getAppletID();

		boolean wasActive = super.detachAppContext(appCtx);

		return wasActive;
	}

	/**
	 * Updates the application context and re-applies the menu bar.
	 */
	public boolean updateAppContext(final CNPAppContext newAppContext)
	{
		// After the context changes, the stored menu bar is applied again, so the new applet's
		// root pane receives it.
		super.updateAppContext(newAppContext);

		MenuBarAdapter localMenuBarAdapter = getMenuBar();

		if (localMenuBarAdapter != null)
		{
			setMenuBar(localMenuBarAdapter, true);
		}

		return true;
	}

	/**
	 * Gets the bound application context.
	 */
	public CNPAppContext getAppContext()
	{
		return appContext;
	}
}
