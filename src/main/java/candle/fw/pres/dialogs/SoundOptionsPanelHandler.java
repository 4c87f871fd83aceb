/*
 * Handles a sound options panel: the Browse button opens a resource file chooser over SOUND_PATH
 * and writes the picked name into the Name field, and the Global button runs a global sound
 * options dialog on the same pool. After that dialog, the fields are refreshed from the pool's
 * "-10600" sound sequence unless Protect is checked. setData keeps the pool for these actions, and
 * getData writes the Name, Enable and Protect values back into it under those keys.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PropertySet;
import candle.fw.pres.WindowAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.panel.CPanelDialog;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.Sequence;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SoundOptionsPanelHandler extends CPanelBaseHandler implements KfwIds {

	private static Unit unit = null;

	private CPanel cPanel = null;
	private Bundle bundle;
	private JPanel rootPanel = null;

	private PBasedPanelDataPool thePool = null;

	private JTextField name = null;
	private JButton browse = null;
	private JCheckBox protect = null;
	private JCheckBox enable = null;
	private JButton global = null;
	public static final String SOUND_PATH = "classes/candle/fw/resources/sounds";
	/**
	 * Both arrays are handed to ResourceFileSystemView in openSound.
	 */
	public static final String[] SOUND_TYPES = {"*.wav", "user"};

	public SoundOptionsPanelHandler() {
		super();
		bundle = KfwBundle.getBundle();
	}

	public void beforePanelBuilt(CPanelDialog dialog) {

		super.beforePanelBuilt(dialog);

	}

	public void afterPanelBuilt() {

		super.afterPanelBuilt();

		cPanel = tPanel();

		rootPanel = (JPanel) cPanel.getComponent("Root");

		name = (JTextField) cPanel.getComponent("Name");
		browse = (JButton) cPanel.getComponent("Browse");
		protect = (JCheckBox) cPanel.getComponent("Protect");
		enable = (JCheckBox) cPanel.getComponent("Enable");
		global = (JButton) cPanel.getComponent("Global");

		browse.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				openSound();
			}
		});

		global.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				GlobalSoundOptionsDialog sodi =
					new GlobalSoundOptionsDialog(WindowAdapter.getFrame(rootPanel), thePool);
				sodi.run();
				// A protected sound keeps its fields; otherwise the panel takes the record chosen
				// from the global sound data.
				if (!protect.isSelected()) {
					//Sound is not protected, so update UI with global sound info
					updateSoundInfo((Sequence) thePool.getCurrentValue("-10600"));
				}
			}
		});
	}

	/**
	 * update UI with the sound info extracted from Sequence
	 */
	public void updateSoundInfo(Sequence soundInfo) {
		// SoundRecordHelper picks the record for the pool's initial "-17003" value; a null record
		// leaves every field unchanged.
		PropertySet sound = SoundRecordHelper.getBestFitSoundRecord(soundInfo, (String)thePool.getInitialValue("-17003"));
		if (sound != null) {
			name.setText((String)sound.getProperty("-10601"));
			enable.setSelected(((Boolean)sound.getProperty("-10602")).booleanValue());
			// A record whose "-1022" name is exactly "*" always clears Protect; any other record
			// sets it from "-10603".
			if (((String)sound.getProperty("-1022")).equals("*")) {
				protect.setSelected(false);
			} else {
				protect.setSelected(((Boolean)sound.getProperty("-10603")).booleanValue());
			}
		}

	}

	public void openSound() {
		// A throwaway frame parents the chooser and is disposed once the dialog returns.
		JFrame f = new JFrame();

		boolean b = true;
		// The chooser's third argument is false only when the current name starts with "user",
		// ignoring case.
		if ((name != null) && (name.getText().toLowerCase().startsWith("user"))) {
			b = false;
		}
		ResourceFileChooser fc = new ResourceFileChooser(new ResourceFileSystemView(SOUND_TYPES, SOUND_PATH), "Select Sound", b);
		if (name != null) {
			fc.setSelectedFile(new File(name.getText()));
		}
		int returnval = fc.showOpenDialog(f);
		f.dispose();

		String file = null;

		if (fc.getSelectedFile() != null) {
			// A file picked in a directory ending in "user" is stored with a "user/" prefix, e.g.
			// "beep.wav" gives "user/beep.wav", which the check above detects on the next browse.
			if (fc.getCurrentDirectory().toString().toLowerCase().endsWith("user")){
				file = new StringBuffer().append("user/").append(fc.getSelectedFile().getName()).toString();
			} else {
				file = fc.getSelectedFile().getName();
			}
		}

		// Cancelling the chooser leaves the Name field unchanged.
		if ((returnval == JFileChooser.APPROVE_OPTION) && (file != null)) {
			name.setText(file);
		}
	}

	public void setData(Object data) {

		// Data that is not a PBasedPanelDataPool is ignored and not passed to the base handler.
		if (data instanceof PBasedPanelDataPool) {
			thePool = (PBasedPanelDataPool) data;
			super.setData(data);
		}

	}

	public void getData() {

		super.getData();

		thePool.setCurrentValue("Name", name.getText());
		// Checkbox states are stored as Boolean objects.
		thePool.setCurrentValue("Enable", new Boolean(enable.isSelected()));
		thePool.setCurrentValue("Protect", new Boolean(protect.isSelected()));

	}

	public void cleanup() {

		cPanel.cleanup();
		cPanel = null;
		thePool = null;

		rootPanel = null;

		bundle = null;
		name = null;
		browse = null;
		protect = null;
		enable = null;
		global = null;

		super.cleanup();
	}
}
