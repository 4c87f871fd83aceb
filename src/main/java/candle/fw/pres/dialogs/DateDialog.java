/*
 * Modal dialog that hosts the "KFW0127" panel for picking a date. The window is parked off screen
 * while it is built. The parent is marked busy only while the pool is loaded into the panel, and
 * the dialog is then placed directly below the invoker or centred. editOK keeps the dialog open
 * and beeps when the panel rejects its input with IllegalStateException.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.PBased;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.kjr.help.HelpManager;
import candle.kjr.panel.CPanel;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class DateDialog extends DialogAdapter implements KfwIds
{
    static Unit unit = null;
    
    public DateDialog(Container parent, JComponent invoker, PBasedPanelDataPool dPool)
    {
		super(parent, true, 11, false);

		bundle = KfwBundle.getBundle();
		panel = bundle.getPanel("KFW0127", false);

		this.pool = dPool;
		okPressed = false;

		Dimension    dim;
		dim  = dialog.getToolkit().getScreenSize();
			
		// The window sits at (-1000,-1000) until setSuitableLocation gives it its final place.
		dialog.setLocation(-1000,-1000);
		
		setTitle(bundle.getString("KFW0128"));
		setResizable(false);
		this.layoutClientPane();
		dialog.setModal(true);

		UIFeedbackMgr.setForegroundBusy(parent, true, true, false);
		boolean b = updateClientFromModel();
		UIFeedbackMgr.setForegroundBusy(parent, false, true, false);

		if (b == false)
		{
			this.end();
		}

		getWindow().pack();

		Point  loc;
		if (invoker != null)
	    {
	    	Rectangle parentBounds = invoker.getBounds();
			loc = new Point(invoker.getLocationOnScreen());
	    	// Directly below the invoker: an invoker at (200,300) that is 25 high gives (200,325).
	    	loc.y += parentBounds.height ;
	    }
		else
		{
			loc = new Point( (dim.width-getWindow().getSize().width)/2,(dim.height- getWindow().getSize().height)/2 );
		}
 		setSuitableLocation(loc, null);	
	}
	    
	private void layoutClientPane()
	{
		if (panel != null)
			getClientPane().add(panel, "Center");
	}

    public void editOK(EditEvent event)
	{
		okPressed = true;
		// IllegalStateException clears the flag, beeps and returns without end(), so the dialog
		// stays open for correction. Any other exception clears the flag but still closes the
		// dialog.
		try
		{
			updateModelFromClient();
		}
		catch (IllegalStateException iex)
		{
			okPressed = false; //keep panel open
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		catch (Exception exc)
		{
			okPressed = false;
		}
		end();
	}
    
	public void editCancel(EditEvent event)
	{
		end();
	}
	
	public void editHelp(EditEvent event)
	{
		HelpManager.loadTopic("kfw.dialog.seltimecomparison", null);
	}
	
	public boolean okPressed()
	{
		return okPressed;
	}
	
	public boolean updateClientFromModel()
	{
		panel.setData(pool);
		return true;
	}
	
	public void updateModelFromClient()
	{
		panel.getData();
	}
	
    public void cleanup()
	{
		super.cleanup();
		
		if (panel!=null)
	    {
			panel.cleanup();
			panel=null;
	    }
	    if (basePane != null)
	    {
	    	basePane.removeAll();
	    	basePane = null;
	    }
	    // Hides the window before closing it and dropping the pool and panel, so the dialog is not
	    // reusable.
	    setVisible(false);
	    close();
	    pool = null;
	    result = null;
	    bundle = null;
	    frame = null;
	}
    
	private Bundle bundle = null;
    private JPanel basePane = null;
    private CPanel panel    = null;
    private PBased result = null;
	private PBasedPanelDataPool pool = null;
    private Container frame;
	private boolean okPressed;
}
