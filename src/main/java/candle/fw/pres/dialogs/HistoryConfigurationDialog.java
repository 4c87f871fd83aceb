package candle.fw.pres.dialogs;

import candle.fw.model.PBased;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.fw.util.CNPAppContext;
import candle.kjr.help.HelpManager;
import candle.kjr.panel.CPanel;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A simple GUI dialog for history configuration
 */
public class HistoryConfigurationDialog extends DialogAdapter implements KfwIds
{
	static Unit unit = null;

	/**
	 * Loads the data and lays out the dialog while it is placed off screen, then sizes and places
	 * it.
	 */
	public HistoryConfigurationDialog(Container frame, JComponent component, CNPAppContext appContext, PBasedPanelDataPool dataPool)
	{
		super(frame, true, 10, true);
		Function function = null;

		if (appContext != null)	{appContext.bindObject(this);}

		bundle = KfwBundle.getBundle();
		panel = bundle.getPanel("KFWhc001", false);
		// The handler is cast to HistoryConfigurationPanelHandler. editHelp makes the same cast
		// without a null check.
		if (panel.getClassHandler() != null)
			((HistoryConfigurationPanelHandler) panel.getClassHandler()).setDialog(this);

		this.pool = dataPool;
		this.okPressed = false;

		getButtonPanel().getButton(2).setText(bundle.getString("KFWhc014"));

		// The screen size is read once and used for both the resize and the position.
		Dimension screenSize = dialog.getToolkit().getScreenSize();

		// init position off screen while running initialization code
		dialog.setLocation(-1000, -1000);

		// dialog setup
		setTitle(bundle.getString("KFWhc002"));
		setResizable(true);
		layoutClientPane();
		dialog.setModal(true);

		// A busy cursor is shown on the frame while the pool is loaded into the panel.
		UIFeedbackMgr.setForegroundBusy(frame, true, true, false);

		boolean setupSuccessful = updateClientFromModel();
		panel.afterDataLoaded();

		UIFeedbackMgr.setForegroundBusy(frame, false, true, false);

		if (!setupSuccessful)
		{
			end();
		}

		getWindow().pack();

		// reposition the location and resize the dialog
		Dimension size = getWindow().getSize();
		// Sets the size to half the screen width and 80% of its height. On a 1600x1000 screen this
		// gives 800x800.
		getWindow().setSize(new Dimension(screenSize.width/2, (int) (screenSize.height * 0.80)));
		// The centring uses the packed size read before the resize, not the new size.
		setSuitableLocation(new Point((screenSize.width - size.width)/2, (screenSize.height - size.height)/2), null);
	}

	/**
	 * Opens the dialog from the portal client's menu, with the lists that the history
	 * configuration program reads at its start.
	 */
	public static HistoryConfigurationDialog make(Container frame, CNPAppContext appContext, PBasedPanelDataPool dataPool)
	{
		HistoryConfiguration.loadPool(dataPool);
		return new HistoryConfigurationDialog(frame, null, appContext, dataPool);
	}

	/**
	 * Puts the panel into the client pane
	 */
	private void layoutClientPane()
	{
		Function function = null;
		
 		if (panel != null)
 		{
	        getClientPane().add(panel, BorderLayout.CENTER);
 		}
	}

	/**
	 * Handles help button events
	 */
	public void editHelp(EditEvent e)
	{
		Function function = null;

		// first check to see which tab the user has selected
		HistoryConfigurationPanelHandler panelHandler = (HistoryConfigurationPanelHandler)panel.getClassHandler();
		// The help topic follows the selected tab. The general topic is used when neither tab is
		// selected.
		if(panelHandler.statusTabSelected())
		{
			HelpManager.loadTopic("kfw.dialog.historyconfiguration_status", null);
		}
		else if(panelHandler.configTabSelected())
		{
			HelpManager.loadTopic("kfw.dialog.historyconfiguration_config", null);
		}
		else
		{
			HelpManager.loadTopic("kfw.dialog.historyconfiguration", null);
		}
	}
	
	/**
	 * Handles Cancel button pressed events
	 */
	public void editCancel(EditEvent e)
	{
		Function function = null;
		end();
	}
	
	/**
	 * Loads the pool data into the panel
	 */
	public boolean updateClientFromModel()
	{
		Function function = null;
		
		// Without the 3 lists that HistoryConfiguration puts in the pool, the panel is not filled
		// and only a status message is set. True is returned in both cases.
		if (pool.propertyCount() >= 3)
		{
			panel.setData(pool);		
		}
		else
		{
			setStatus("Error: initialization failed");
		}
		return true;
	}

	/**
	 * Get output data from panel.
	 */
	public void updateModelFromClient()
	{
		Function function = null;

		panel.getData();
	}

	/**
	 * Clean-up this object.
	 */
	public void cleanup()
	{
		Function function = null;

		super.cleanup();

		if (panel != null) 
		{ 
			panel.cleanup(); 
			panel=null; 
		}

		if (basePane != null) 
		{ 
			basePane.removeAll(); 
			basePane=null; 
		}

		setVisible(false);
		this.close();
		
		pool = null;
		result = null;
		bundle = null;
		frame = null;
	}

	private Bundle            bundle     = null;
	private JPanel            basePane   = null;
	private CPanel            panel 	 = null;
	private PBased			  result     = null;
	private PBasedPanelDataPool pool        	 = null;
	private Container         frame      = null;
	private boolean			  okPressed = false;
}
