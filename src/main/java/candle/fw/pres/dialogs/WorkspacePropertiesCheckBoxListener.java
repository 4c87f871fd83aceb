package candle.fw.pres.dialogs;

import candle.kjr.panel.CPanel;
import candle.kjr.trace.Unit;

import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;

/**
 * ItemListener for the workspace properties dialog checkboxes.
 *
 */
public class WorkspacePropertiesCheckBoxListener implements ItemListener
{
	//
	//  Debug method(s)/field(s)
	//
	static Unit unit = null;

	//
	//  Class data...
	//
	private JCheckBox defaultCheckBox = null;
	private JCheckBox linkOnlyCheckBox = null;
	
	/**
	 * WorkspacePropertiesCheckBoxListener constructor.
	 */
	public WorkspacePropertiesCheckBoxListener(CPanel cPanel)
	{
		/* Save pointers to children so we don't need to keep looking
		 * them up later.
		 */
		if (cPanel != null)
		{
			// A null cPanel or a missing component leaves the field null; every handler checks for
			// null, so the listener then does nothing for that box.
			defaultCheckBox = (JCheckBox)cPanel.getComponent("WS_ASSIGN_AS_DEFAULT_OPTION");
			linkOnlyCheckBox = (JCheckBox)cPanel.getComponent("WS_LINK_OPTION");

			/* Register a listener for these two check boxes. */
			if (defaultCheckBox != null) defaultCheckBox.addItemListener(this);
			if (linkOnlyCheckBox != null) linkOnlyCheckBox.addItemListener(this);
		}
	}
	/**
	 * Listen for changes to the two checkboxes.
	 *
	 * @param	iEvent		ItemEvent containing the
	 *						source component.
	 */
	public void itemStateChanged(ItemEvent iEvent)
	{
		/* If the "Assign as Default" checkbox changed state... */
		ItemSelectable is = iEvent.getItemSelectable();
		// The two boxes are mutually exclusive: selecting one clears and disables the other, and
		// deselecting it re-enables the other. Clearing the other box fires a nested DESELECTED
		// event for it, which re-enables this box, the one just selected.
		if (is == defaultCheckBox && linkOnlyCheckBox != null)
		{
			/* If it was selected. */
			if (iEvent.getStateChange() == ItemEvent.SELECTED)
			{
				/* Turn off the "Link Target Only" check box. */
				linkOnlyCheckBox.setSelected(false);

				/* Disable the "Link Target Only" check box. */
				linkOnlyCheckBox.setEnabled(false);
			}
			else /* Enable the "Link Target Only" check box. */
			{
				linkOnlyCheckBox.setEnabled(true);
			}

		}
		else if (is == linkOnlyCheckBox && defaultCheckBox != null)
		{
			/* If it was selected. */
			if (iEvent.getStateChange() == ItemEvent.SELECTED)
			{
				/* Turn off the "Default" check box. */
				defaultCheckBox.setSelected(false);

				/* Disable the "Default" check box. */
				defaultCheckBox.setEnabled(false);
			}
			else
			{
				/* Enable the "Default" check box. */
				defaultCheckBox.setEnabled(true);
			}
		}

		return;
	}
	/**
	 * Clean up!
	 */
	public void cleanup()
	{
		// The fields are cleared after removal, so calling cleanup twice is harmless.
		if (defaultCheckBox != null) defaultCheckBox.removeItemListener(this);
		if (linkOnlyCheckBox != null) linkOnlyCheckBox.removeItemListener(this);

		defaultCheckBox = null;
		linkOnlyCheckBox = null;

		return;
	}
	
} /* End of "public class WorkspacePropertiesCheckBoxListener" */
