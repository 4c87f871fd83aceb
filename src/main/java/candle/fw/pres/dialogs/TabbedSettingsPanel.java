package candle.fw.pres.dialogs;

import candle.fw.model.MutablePBased;
import candle.kjr.trace.Unit;

import javax.swing.JTabbedPane;

/**
 * This class is used to provide tab functionality to a dialog box
 */
public abstract class TabbedSettingsPanel extends JTabbedPane
{
	/** The title of the tab */
	protected String title;
	
	/** Reference to edit def */
	protected MutablePBased editDef;
	
	/** Reference to the state containing the configuration to be viewed */
	protected MutablePBased state;
	static Unit unit = null;
	
	/**
	 * Default constructor
	 */
	public TabbedSettingsPanel()
	{
	}
	
	/**
	 * Sets the edit def
	 * 
	 * @param def the edit def
	 */
	public void setEditDef(MutablePBased def)
	{
		this.editDef = def;
	}
	
	/**
	 * This method sets the state
	 * 
	 * @param state
	 */
	public void setState(MutablePBased state)
	{
		// Subclasses read this in updateComponentFromState, so it must be set before that call.
		this.state = state;
	}
	
	/**
	 * sets the title
	 * 
	 * @param title The title
	 */
	public void setTitle(String title)
	{
		this.title = title;
	}
	
	/**
	 * Cleanup
	 */
	public void cleanup()
	{
      // Drops all tabs and references; getState and getEditDef return null until they are set
      // again.
      removeAll();
      editDef = null;
      state = null;
	}
	
	/**
	 * Returns the state associated with this panel
	 * 
	 * @return the state containing the configuration being viewed
	 */
	public MutablePBased getState()
	{
	  return this.state;
	}
	
	/**
	 * Returns the title of the tab
	 * 
	 * @return The title of the tab
	 */
	public String getTitle()
	{
	  return this.title;
	}
	
	/**
	 * Returns the edit def
	 * 
	 * @return editDef
	 */
	public MutablePBased getEditDef()
	{
		return editDef;
	}
	
	/**
	 * This method should be called after setState
	 */
	public abstract void updateComponentFromState();
	
	/**
	 * This method saves setting to the state
	 *
	 */
	public abstract void updateStateFromComponent();
}
