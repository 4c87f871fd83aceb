/*
 * Modal dialog that hosts the "KFWc0115" panel for creating a user. The constructor builds the
 * layout, pushes the pool into the panel through updateClientFromModel, packs the window and
 * positions it either offset from the invoker or centred on the screen. editOK copies the panel's
 * values back into the pool before ending, editCancel just ends, and okPressed reports which of
 * them closed the dialog.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.PBased;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.kjr.help.HelpManager;
import candle.kjr.panel.CPanel;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JPanel;

public class CreateUserDialog extends DialogAdapter implements KfwIds
{
	static Unit unit = null;
	public CreateUserDialog(Container parent, 
							Component invoker,
							String title,
							PBasedPanelDataPool dPool)
	{
		super(parent, true,  11, false);
	    
	    bundle = KfwBundle.getBundle();
	    panel = bundle.getPanel("KFWc0115", false);	    	    
	    this.pool = dPool;
		okPressed = false;
		Point        loc;
        Rectangle    parentBounds;
	    Dimension    dim;
		dim  = dialog.getToolkit().getScreenSize();
		
		setTitle(title);
		setResizable(false);
		this.layoutClientPane();
		dialog.setModal(true);
		if (updateClientFromModel() == false)
		{
			this.end();
		}
		getWindow().pack();
		// Places the dialog a tenth of the invoker's size below and to the right of its corner: an
		// invoker of 400x200 at (100,50) gives (140,70).
		if (invoker != null)
	    {
			parentBounds = invoker.getBounds();
			int inch1 = parentBounds.height /10;
			int inch2 = parentBounds.width /10;
			loc = new Point(invoker.getLocationOnScreen());
			loc.y +=inch1;
			loc.x +=inch2;
		}
		else
		{
			// Centres on the screen: a 1280x1024 screen and a 400x300 window give (440,362).
			loc = new Point( (dim.width-getWindow().getSize().width)/2,(dim.height- getWindow().getSize().height)/2 );
		}
 		setSuitableLocation(loc, null);	
	}
	    
	/**
	 * Returns no component and instead has the panel handler focus field 0, which
	 * CreateUserPanelHandler.setFocus maps to the user ID field.
	 */
	protected Component getInitialFocusComponent()
	{
		int zeroValue = 0;
		setInitialFocus(zeroValue);
		return null;
	}

	private void setInitialFocus(int focusInt)
	{
		// Assumes the panel's class handler is a CreateUserPanelHandler; any other type throws
		// ClassCastException.
		CreateUserPanelHandler handler = (CreateUserPanelHandler)panel.getClassHandler();
		if (handler != null)
			handler.setFocus(focusInt);	
	}
	
	private void layoutClientPane()
	{
		if (panel != null)
			getClientPane().add(panel, "Center");
	}

    public void editOK(EditEvent event)
	{
		// The flag is set before copying and ending, so okPressed() reports true once the dialog
		// has closed.
		okPressed = true;
		updateModelFromClient();
		end();
	}
    
	public void editCancel(EditEvent event)
	{
		end();
	}
	
	public void editHelp(EditEvent event)
	{
		HelpManager.loadTopic("kfw.dialog.createuser", null);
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
	
    /**
     * Disposes of the panel, closes the window and drops the pool and other references; the dialog
     * cannot be reused afterwards.
     */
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
	private boolean okPressed;
	private PBasedPanelDataPool pool = null;
    private Container frame;
}
