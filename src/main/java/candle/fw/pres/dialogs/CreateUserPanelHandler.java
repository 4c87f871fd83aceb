/*
 * Handles the create-user form panel. afterPanelBuilt finds the three text fields and caps their
 * lengths, and setData keeps the pool and passes it to the base class. setFocus moves focus by
 * field constant, and getData relies entirely on the base class to copy values back.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.PBasedPanelDataPool;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.FixedLengthTextField;
import candle.kjr.trace.Unit;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class CreateUserPanelHandler extends CPanelBaseHandler implements KfwIds
{
	/**
	 * These three values are the only ones setFocus acts on; CreateUserDialog passes USERID_FIELD.
	 */
	public static final int USERID_FIELD             = 0;
    public static final int USERNAME_FIELD           = 1;
    public static final int USERDESCRIPTION_FIELD    = 2;
	private static Unit unit                         = null;
    private CPanel    cPanel                         = null;
    private Bundle    bundle;
    private JPanel      basePane;
    private FixedLengthTextField userID;
    private FixedLengthTextField userName;
    private FixedLengthTextField userDescription;
    private PBasedPanelDataPool thePool;
    
    public CreateUserPanelHandler()
    {
    	super();
		cPanel = null;
		bundle = KfwBundle.getBundle();
    }
    public void afterPanelBuilt()
    {
      super.afterPanelBuilt();
      cPanel = tPanel();
      basePane = (JPanel) cPanel.getComponent("CREATE_USER_PANE");
      userID = (FixedLengthTextField)cPanel.getComponent("CREATE_USER_ID");
      // Lengths are capped at 10, 32 and 64 characters for ID, name and description.
      userID.setMaxLength(10);
      userName = (FixedLengthTextField)cPanel.getComponent("CREATE_USER_NAME");
      userName.setMaxLength(32);
      userDescription = (FixedLengthTextField)cPanel.getComponent("CREATE_USER_DESCRIPTION");
      userDescription.setMaxLength(64);
      userDescription.setAutoscrolls(true);
    }
    
    public void setData(Object data)
	{
	    // Anything other than a pool is ignored and the previous pool is kept.
	    if (!(data instanceof PBasedPanelDataPool))
	    {
		    return;
	    }
		this.thePool = (PBasedPanelDataPool) data;
		super.setData(thePool);
	}
    
    public void setFocus(int focusInt)
	{
    	JComponent focusComponent = null;
    	// Any other value leaves focusComponent null, so focus does not move.
    	switch (focusInt)
    	{
	    	case USERID_FIELD :
	    		focusComponent= userID;
	    		break;
	    	case USERNAME_FIELD :
	    		focusComponent = userName;
	    		break;
	    	case USERDESCRIPTION_FIELD :
	    		focusComponent = userDescription;
	    		break;
    	}
		if (focusComponent != null)
			focusComponent.requestFocus();
	}
    
    public void getData()
	{
		super.getData();
	}
	/**
	 * After this the fields are null, so a later setFocus finds no component and requests nothing.
	 */
	public void cleanup()
	{
		super.cleanup();
		if (basePane!=null)
		{
			basePane.removeAll();
			basePane=null;
		}
		if (cPanel!=null)
		{
			cPanel.cleanup();
			cPanel=null;
		}
	
		bundle = null;
		thePool = null;
		userID = null;
		userName = null;
		userDescription = null;
	}	

}
