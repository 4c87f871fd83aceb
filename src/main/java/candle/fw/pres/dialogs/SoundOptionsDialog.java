/*
 * Shows a sound options panel loaded from the resource bundle inside a dialog, titled with the
 * pool's initial "-1022" value plus a localized suffix and centered on screen. A document listener
 * on the panel's Name field runs every insert or removal through
 * SoundRecordHelper.validateFileName and enables or disables the button at index 1 to match.
 * editOK copies the panel data back with a busy indicator and then closes the dialog the same way
 * editCancel does.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.PBasedPanelDataPool;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.resources.KfwBundle;
import candle.kjr.help.HelpManager;
import candle.kjr.panel.CPanel;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Sound option dialog class.
 */

public class SoundOptionsDialog extends DialogAdapter {

	private static Unit unit = null;

	/** 
	 * Panel for sound option data
	 */
	private CPanel SoundOptionsPanel = null;

	/** 
	 * Pool for sound option object
	 */
	private PBasedPanelDataPool pool;

	/**
	 * local Bundle handlers
	 */
	private Bundle bundle;

	/*******************************
	 *        EditDialog interface member variables
	 *******************************/

	private JTextField name;

	/**
	 * Create a new Dialog
	 */

	public SoundOptionsDialog(Container window, PBasedPanelDataPool pool) {
		super(window, true, 11, false);
		bundle = KfwBundle.getBundle();
		this.pool = pool;
		//get the name from attribute
		setTitle((String)this.pool.getInitialValue("-1022") + " - " + bundle.getString("KFWz002001"));

		// loadSoundOptionsPanel also assigns the field itself; this check only guards adding the
		// panel to the client pane.
		SoundOptionsPanel = loadSoundOptionsPanel();
		if (SoundOptionsPanel != null) {
			getClientPane().add(SoundOptionsPanel, "Center");
		}

		registerComponentListeners();

		// put it in the middle of the screen

		Toolkit toolkit = dialog.getToolkit();
		Dimension size = toolkit.getScreenSize();

		// Packing first gives the window its real size for centering, e.g. a 1280-wide screen and
		// a 400-wide dialog give x = (1280 - 400) / 2 = 440.
		getWindow().pack();
		dialog.setLocation((size.width - getWindow().getSize().width)/2,
				(size.height - getWindow().getSize().height)/2);
	}

	public void registerComponentListeners() {

	}

	public void deregisterComponentListeners() {

	}

	public void editOK(EditEvent eev) {
		// The busy indicator stays on only while the panel's getData runs.
		UIFeedbackMgr.setForegroundBusy((Component) getComponent(), true);
		SoundOptionsPanel.getData();
		UIFeedbackMgr.setForegroundBusy((Component) getComponent(), false);
		// After the data is saved, OK ends the dialog exactly as cancel does.
		editCancel(eev);
	}

	public void editCancel(EditEvent eev) {
		end();  
		close();
	}

	public void editHelp(EditEvent eev) {
		HelpManager.loadTopic("kfw.dialog.sitsoundlocal",null);
	}

	public void cleanup() {
		super.cleanup();
		if(SoundOptionsPanel != null){
			SoundOptionsPanel.cleanup();
		}
		SoundOptionsPanel = null;
		bundle = null;
		pool = null;
		name = null;
	}

	public void syncButtons(DocumentEvent evt) {
		String text = "";
		// If reading the text fails, the empty string is validated instead.
		try {
			text = evt.getDocument().getText(0, evt.getDocument().getLength());
		} catch (Exception ex) {}
		boolean canEnableOk =
			(SoundRecordHelper.validateFileName(text));
		buttonPanel.setEnabled(1, canEnableOk);
	}

	private CPanel loadSoundOptionsPanel() {

		SoundOptionsPanel = KfwBundle.getBundle().getPanel("KFWc0210", false);

		if (SoundOptionsPanel != null) {
			SoundOptionsPanel.setData(pool);
		}

		name = (JTextField) SoundOptionsPanel.getComponent("Name");
		// Inserts and removals change the text and re-check the button; changedUpdate only reports
		// attribute changes, so it does nothing.
		name.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent evt) {
				syncButtons(evt);
			}
			public void removeUpdate(DocumentEvent evt) {
				syncButtons(evt);
			}
			public void changedUpdate(DocumentEvent evt) {
			}
		});

		return SoundOptionsPanel;
	}
}
