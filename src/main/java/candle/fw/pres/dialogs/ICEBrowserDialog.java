/*
 * A modal dialog with no owner frame that shows a browser adapter under a small toolbar. The
 * constructor builds the browser and attaches a listener that copies the page title into the
 * dialog title. It then sizes the dialog to three quarters of the screen and centers it; an
 * exception during this setup is printed and ends setup early. gotoLocation and activate act on
 * the built browser and window.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedModel;
import candle.fw.pres.adapters.BrowserAdapter;
import candle.fw.pres.adapters.ToolBarAdapter;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

/**
 *  Browser in a dialog
 */
public class ICEBrowserDialog extends javax.swing.JDialog
{
	static Unit unit = null;

	BrowserAdapter browser;
	private ToolBarAdapter toolBar;
	PBasedModel.Listener  propertyListener;
	
	public ICEBrowserDialog(String title, String url)
	{
		super((Frame)null, title, true);
		Function function = null;
		
		addWindowListener(
			new WindowAdapter()
			{
				public void windowClosing(WindowEvent evt)
				{
					dispose();
				}
			}
		);
		
		if (browser == null)
		{
			try
			{				
				// Construct the browser.
				browser = new BrowserAdapter(url);
				browser.setHome(url);
				
				// Initialize the browser.
				browser.initialize(null);
				browser.registerComponentListeners();
				
				// Listener for any property changes on the model.
				propertyListener = new BrowserPropertyChangeListener();
				browser.addPBasedListener(propertyListener);

				// Bring the component in line with the browser state.
				browser.updateComponentFromState();
			
				// Construct a tiny toolbar for the toolbar adapter.
				toolBar = browser.buildMiniToolBar();
				
				// Size and position the dialog.
				Dimension dim = getToolkit().getScreenSize();
				// Each side is three quarters of the screen: a 1920 by 1080 screen gives 1440 by
				// 810, placed at 240, 135 by the centering below.
				setSize((dim.width / 4) * 3, (dim.height / 4) * 3);
				setLocation((dim.width - getSize().width) / 2, (dim.height - getSize().height) / 2);
				
				// Layout.
				getContentPane().setLayout(new BorderLayout());
				getContentPane().add((Component)toolBar.getComponent(), BorderLayout.NORTH);
				getContentPane().add((Component)browser.getComponent(), BorderLayout.CENTER);			
			}
			catch(Exception ex)
			{
				if (function != null)
					function.print(ex, true);
				else
					ex.printStackTrace();
			}
		}
	}
	
	public void gotoLocation(String url)
	{
		Function function = null;

		// Setting home as well keeps the browser's home page on the last location requested.
		browser.setHome(url);
		browser.gotoLocation(url);
	}
	
	public void activate()
	{
		Function function = null;
		
		if (!isShowing())
		{
			setVisible(true);
		}
		toFront();
	}	
	
	class BrowserPropertyChangeListener implements PBasedModel.Listener
	{
		public void	propertyChanged(PBasedEvent event)
		{		
			// The event's -15030 property names the changed property, and only a title change
			// updates the dialog.
			String prop = (String)event.getProperty("-15030");
			if (prop.equals(BrowserAdapter.TITLE_CHANGED))
			{
				setTitle((String)browser.getProperty(prop, ""));
			}
		}
		/**
		 * An added property is handled as a change, so a title set for the first time also reaches
		 * the dialog.
		 */
		public void	propertyAdded(PBasedEvent event) { propertyChanged(event); }

		public void	propertyRemoved(PBasedEvent event) {}
	};
	
}
