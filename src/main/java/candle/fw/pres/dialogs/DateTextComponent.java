package candle.fw.pres.dialogs;

import candle.fw.model.PBasedPanelDataPool;
import candle.kjr.trace.Unit;

import java.awt.Container;

import javax.swing.SwingUtilities;

//
//  This class implements a specialized text component that can be associated with a
// date functor panel.
//
public class DateTextComponent extends FunctorTextComponent {

	static Unit unit = null;

//
//  The popDialog method instantiates an instance of a Date control view.
//

	public void
		popDialog(
	) {
		Object					dateTime = null;					//  placeholder.

		//  Get the current date and time.
		PBasedPanelDataPool aModel = new PBasedPanelDataPool ();	//  form a model.
		// The field's current text seeds DATE_SELECTED, so the dialog opens on it, and the chosen
		// value is read back from the same key after it closes.
		aModel.setInitialValue("DATE_SELECTED", this.getText()); //  save in form.
		DateDialog aDialog = new DateDialog((Container)SwingUtilities.getRoot(this), this, aModel); //  form the dialog/control.
		if (aDialog != null) {
			// The text is only overwritten when OK was pressed; cancelling leaves the earlier text
			// unchanged.
			aDialog.setVisible(true);
			//  If the OK button was pressed...
			if (aDialog.okPressed())
			{
				//  Get the date and time as selected by the user.
				String selectedDate = (String)aModel.getCurrentValue("DATE_SELECTED");
				//  Set the text field.
				this.setText(selectedDate);
			}
		}
		dateTime = null;
		aModel = null;
		return;
	}
}
