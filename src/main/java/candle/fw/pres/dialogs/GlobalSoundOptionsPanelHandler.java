package candle.fw.pres.dialogs;

import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.model.UserManager;
import candle.fw.pres.ThresholdMap;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.fw.util.FailedOperationException;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.panel.CPanelDialog;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;
import candle.kjr.util.Affinity;
import candle.kjr.util.SoundManager;
import candle.kjr.util.Threshold;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * This class handles the functionality of the data panel used in
 * GlobalSoundOptions dialog to select, play and enable the global
 * sound for all situations, a state and/or an application.
 * 
 */

public class GlobalSoundOptionsPanelHandler
	extends CPanelBaseHandler
	implements KfwIds, ItemListener
{
	private static Unit unit = null;

	private CPanel cPanel = null;
	private Bundle bundle;
	private JPanel rootPanel;
	private PBasedPanelDataPool thePool;
	private JTextField name = null;
	private JButton browse = null;
	private JButton play = null;
	private JCheckBox enable = null;
	private JLabel state = null;
	private JLabel application = null;
	private JRadioButton allSit = null;
	private JRadioButton allSitState = null;
	private JRadioButton allSitApp = null;
	private JRadioButton allSitStateApp = null;

	// Environment dependent sound directory.
	public static final String SOUND_PATH = 
		"classes/candle/fw/resources/sounds";
	// Filters for applying to file names
	public static final String[] SOUND_TYPES =
	{
		"*.wav",
		"user"
	};
	private String currentAff = null;
	/**
	 * This holds the sound records from pool key "-10600". updateGlobalSoundRecords edits it in
	 * place.
	 */
	private Sequence soundInfo = null;
	private Threshold thresh = null;

	public GlobalSoundOptionsPanelHandler()
	{
		super();
		bundle = KfwBundle.getBundle();
	}

	/**
	 * A base method that gives chance for handler method code to run before
	 * the panel is instantiated.
	 */
	public void beforePanelBuilt(CPanelDialog dialog)
	{
		Unit methodUnit = null;
		super.beforePanelBuilt(dialog);
	}

	/**
	 * A base method that gives chance for handler method code to run after
	 * the panel is instantiated. It make sure that all components are
	 * in place at this point.
	 */
	public void afterPanelBuilt()
	{
		Unit methodUnit = null;
		super.afterPanelBuilt();
		cPanel = tPanel();
		rootPanel = (JPanel) cPanel.getComponent("Root");
		name = (JTextField) cPanel.getComponent("Global_Name");
		browse = (JButton) cPanel.getComponent("Global_Browse");
		play = (JButton) cPanel.getComponent("Global_Play");
		enable = (JCheckBox) cPanel.getComponent("Global_Enable");
		state = (JLabel) cPanel.getComponent("StateValue");
		application = (JLabel)cPanel.getComponent("AppValue");
		allSit = (JRadioButton) cPanel.getComponent("ALL_SIT");
		allSitState = (JRadioButton) cPanel.getComponent("ALL_SIT_STATE");
		allSitApp = (JRadioButton) cPanel.getComponent("ALL_SIT_APP");
		allSitStateApp = (JRadioButton) cPanel.getComponent("ALL_SIT_STATE_APP");
		
		name.setText(bundle.getString("KFWj149"));
		// The check box starts checked and disabled, and play starts disabled.
		enable.setSelected(true);
		enable.setEnabled(false);
		play.setEnabled(false);
				 
		browse.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				openSound();
			}
		});
		play.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				String name2sound = name.getText();
				// An empty name plays nothing.
				if((name2sound != null)&&(name2sound.length() > 0))
					SoundManager.playSound(name2sound,true);
			}
		});
		allSit.addItemListener(this);
		allSitState.addItemListener(this);
		allSitApp.addItemListener(this);
		allSitStateApp.addItemListener(this);
	}

	/**
	 * Display a file dialog to select a sound file.
	 */
	public void openSound()
	{
		JFrame frame = new JFrame();
		boolean systemSound = true;
		// A name starting with "user" opens the chooser on user sounds rather than system sounds.
		if (name != null && name.getText().toLowerCase().startsWith("user"))
		{
			systemSound = false;
		}
		ResourceFileChooser chooser =
			new ResourceFileChooser(
				new ResourceFileSystemView(SOUND_TYPES, SOUND_PATH),
				"Select Sound",
				systemSound);
		if (name != null)
		{
			chooser.setSelectedFile(new File(name.getText()));
		}
		int value = chooser.showOpenDialog(frame);
		frame.dispose();
		String fileName = null;
		if (chooser.getSelectedFile() != null)
		{
			// Files from a directory ending in "user" keep a "user/" prefix; other sounds are
			// stored as the bare file name. For example, picking beep.wav in .../user stores
			// "user/beep.wav".
			if (chooser.getCurrentDirectory().toString().toLowerCase().endsWith("user"))
			{
				fileName = "user/" + chooser.getSelectedFile().getName();
			}
			else
			{
				fileName = chooser.getSelectedFile().getName();
			}
		}
		// Only an approved choice changes the name and lets it be played; cancelling keeps the
		// current text.
		if (value == JFileChooser.APPROVE_OPTION && fileName != null)
		{
			name.setText(fileName);
			play.setEnabled(true);
		}
		
	}
	/**
	 * This runs for both the deselected and the newly selected radio button. Each time it reloads
	 * the name and enable state for whichever choice is currently selected.
	 */
	public void itemStateChanged(ItemEvent e)
	{
		Unit methodUnit = null;
		PropertySet soundRecord = null;
		if(allSit.isSelected())
			soundRecord = SoundRecordHelper.getSoundRecordMatchingCriteria(soundInfo,"*","*","*");
		else if(allSitState.isSelected())
			soundRecord = SoundRecordHelper.getSoundRecordMatchingCriteria(soundInfo,"*","*",thresh.id());
		else if(allSitApp.isSelected())
			soundRecord = SoundRecordHelper.getSoundRecordMatchingCriteria(soundInfo,"*",currentAff,"*");
		else if(allSitStateApp.isSelected())
			soundRecord = SoundRecordHelper.getSoundRecordMatchingCriteria(soundInfo,"*",currentAff,thresh.id());
		if (soundRecord != null)
		{
			name.setText((String)soundRecord.getProperty("-10601"));
			enable.setSelected(((Boolean)soundRecord.getProperty("-10602")).booleanValue());
		}
		else
		{
			// With no record for this choice, the default name is shown and the check box is
			// cleared.
			name.setText(bundle.getString("KFWj149"));
			enable.setSelected(false);
		}
	}
	public void updateGlobalSoundRecords()
	{
		Unit methodUnit = null;
		PropertySet soundRecord = null;
		if(allSit.isSelected())
			soundRecord = SoundRecordHelper.getSoundRecordMatchingCriteria(soundInfo,"*","*","*");
		else if(allSitState.isSelected())
			soundRecord = SoundRecordHelper.getSoundRecordMatchingCriteria(soundInfo,"*","*",thresh.id());
		else if(allSitApp.isSelected())
			soundRecord = SoundRecordHelper.getSoundRecordMatchingCriteria(soundInfo,"*",currentAff,"*");
		else if(allSitStateApp.isSelected())
			soundRecord = SoundRecordHelper.getSoundRecordMatchingCriteria(soundInfo,"*",currentAff,thresh.id());
		PropertySet newRecord = createGlobalSoundRecord();
		// First we decide on update flag
		if(newRecord != null)
		{
			if(soundRecord != null)
			{
				newRecord.putProperty("-10604","1");
				// The matching record is removed before the new one is added, so soundInfo keeps
				// one record per selected criteria; "1" marks a replacement and "0" a record that
				// did not exist before.
				soundInfo.remove(soundRecord);
			}
			else
				newRecord.putProperty("-10604","0");
			soundInfo.add(newRecord);
		}
		thePool.setCurrentValue("-10600",soundInfo);
	}
	public PropertySet createGlobalSoundRecord()
	{
		Unit methodUnit = null;
		PropertySet newRecord = new PropertySet();
		String newRecordAff = null;
		String newRecordThresh = null;
		if(allSit.isSelected())
		{
			newRecordAff = "*";
			newRecordThresh = "*";
		}
		else if(allSitState.isSelected())
		{
			newRecordAff = "*";
			newRecordThresh = thresh.id();
		}
		else if(allSitApp.isSelected())
		{
			newRecordAff = currentAff;
			newRecordThresh = "*";
		}
		else if(allSitStateApp.isSelected())
		{
			newRecordAff = currentAff;
			newRecordThresh = thresh.id();
		}		
		// The situation is always "*". If no radio button is selected, the affinity and threshold
		// stay null.
		newRecord.putProperty("-1022","*");
		newRecord.putProperty("-1032",newRecordAff);
		newRecord.putProperty("-17003",newRecordThresh);
		newRecord.putProperty("-10602",enable.isSelected());
		newRecord.putProperty("-10603",false);
		// The name is trimmed, so padding typed around it is not stored.
		newRecord.putProperty("-10601",name.getText().trim());
		return newRecord;
	}
	public static void saveGlobalSound(Sequence soundInfo)
	{
		Unit methodUnit = null;
		// Callers pass a jgl Array, or the PBasedArray that the server gives back once a sound has
		// been saved. The cast is outside the try, so any other Sequence throws ClassCastException
		// to the caller.
		PBasedArray info = soundInfo instanceof PBasedArray ? (PBasedArray) soundInfo : new PBasedArray((Array) soundInfo);
		
		int mode = 1; 
		
		try
		{
			PBasedRequest setReq = RequestFactory.makeRequest(
				"SITUATION",
				mode,
				"",
				"");
			setReq.putConstraint("-2031", new Integer(2));
			PropertySet iPS = new PropertySet();
			iPS.putProperty("-10600", info);
			setReq.setObject(iPS);
			setReq.execute();
		}
		catch (Exception e)
		{
			throw new FailedOperationException();
		}
	}
	/**
	 * Get data from the data pool into the member variables of this class.
	 *
	 *
	 */

	public void setData(Object iData)
	{
		Unit methodUnit = null;
		// Any other data type is ignored, and thePool stays null.
		if (iData instanceof PBasedPanelDataPool)
		{
			thePool = (PBasedPanelDataPool) iData;
			super.setData(iData);
			soundInfo = (Sequence)thePool.getInitialValue("-10600");
			// The raw affinity string is kept for record matching. The label below gets the
			// application name after versions and features are cleared.
			currentAff = (String)thePool.getInitialValue("-1032");
			if (currentAff != null)
			{
				try
				{
					Affinity affinity = new Affinity(currentAff);
					affinity.clearAllVersions();
					affinity.clearAllFeatures();
					String fullAff = affinity.getApplicationName();
					application.setText(fullAff);
				}
				catch (Exception e)
				{
				}
			}
			// Users not allowed the global affinity cannot pick the two choices that apply to
			// every application, so they cannot write records whose affinity is "*".
			if(!UserManager.getCurrentUser().isApplicationAllowed(Affinity.globalAffinity().toString()))
			{
				allSit.setEnabled(false);
				allSitState.setEnabled(false);
			}
			thresh = ThresholdMap.getThreshold((String)thePool.getInitialValue("-17003"));
			if(thresh != null)
			{
				// The colour box is a square as tall as one line of the label's font. For example,
				// a 16-pixel font height gives a 16x16 box.
				int height = state.getFontMetrics(state.getFont()).getHeight();
				state.setIcon(new colorBox(thresh.getColorForColorCombo(),height));
				state.setOpaque(true);
				state.setText(thresh.getNameForColorCombo());
			}
			else
			{
				// Without a threshold the two choices that apply to a state cannot be used.
				allSitState.setEnabled(false);
				allSitStateApp.setEnabled(false);
			}
		}
	}

	/**
	 * Sets data back into the data pool from the member variables of this class.
	 *
	 *
	 */
	public void getData()
	{
		Unit methodUnit = null;
		// Records are updated before saving, so the saved sequence includes the current panel
		// choice.
		super.getData();
		// We update internal sound information
		updateGlobalSoundRecords();
		// Save the results. A failed save is told to the user, and nothing is reloaded as if saved.
		try
		{
			saveGlobalSound(soundInfo);
		}
		catch (FailedOperationException e)
		{
			Toolkit.getDefaultToolkit().beep();
			JOptionPane.showMessageDialog(rootPanel, bundle.getString("KFWc0124"),
				bundle.getString("KFWz002001"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		// Now we have to reload Situation specific data
		soundInfo = 
			SituationPropertiesDialog.requestSituationSound(
				(String)thePool.getInitialValue("-1022"),
				(String)thePool.getInitialValue("-1032"));
		if(soundInfo != null)
			thePool.setCurrentValue("-10600",soundInfo);
	}

	/**
	 * Cleanup after we are done.
	 *
	 *
	 */
	public void cleanup()
	{
		Unit methodUnit = null;
		// The panel is cleaned before its reference is dropped, and the base cleanup runs last.
		cPanel.cleanup();
		cPanel = null;
		thePool = null;
		rootPanel = null;
		bundle = null;
		name = null;
		browse = null;
		play = null;
		enable = null;
		state = null;
		application = null;
		allSit = null;
		allSitState = null;
		allSitApp = null;
		allSitStateApp = null;
		
		super.cleanup();
	}
	private class colorBox implements Icon
	{
		private int pixels;
		private Color boxColor;
		colorBox (Color iColor,int iHeight)
		{
			boxColor = iColor;
			pixels = iHeight;
		}
		public void paintIcon(Component c, Graphics g, int x, int y)
		{
			g.setColor(boxColor);
			g.fill3DRect(x,y,pixels,pixels,true);
		}
		public int getIconWidth()
		{
			return pixels;
		}
		public int getIconHeight()
		{
			return pixels;
		}
		private Color setColor(Color iColor)
		{
			Color oldColor = boxColor;
			boxColor = iColor;
			return oldColor;
		}
		private Color getColor()
		{
			return boxColor;
		}
		private int setHeight(int iSize)
		{
			int oldPix = pixels;
			if(iSize > 0)
				pixels = iSize;
			return oldPix;
		}
	}
}
