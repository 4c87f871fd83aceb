/*
 * Collects a situation name, a description and an application choice in a dialog panel, then
 * writes them back into a shared data pool. afterPanelBuilt looks up the widgets, and setData
 * dereferences them, so it must run first. setData reads the pool's initial values and disables
 * OK. It then fills the application combo box in one of three ways, chosen by the standalone flag,
 * the "-1032" value and the CreateAnother flag. Each edit of the name re-runs validation through
 * the document listener, which toggles OK; getData copies the fields back into the pool.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Utility;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.UserManager;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.FixedLengthTextField;
import candle.kjr.trace.Unit;
import candle.kjr.util.Affinity;
import candle.kjr.util.Colors;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;

import java.awt.Component;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class CreateSitPanelHandler extends CPanelBaseHandler implements KfwIds,  DocumentListener
{
    private  static Unit unit=null;
    private  CPanel    cPanel=null;
    
    private  Bundle    bundle;
    private JPanel      basePane;
    private FixedLengthTextField sitName;
    private FixedLengthTextField sitDescription;
    private JComboBox sitApplications;
    private PBasedPanelDataPool thePool;
    private boolean     standalone;
    private JButton okButton;
    private JButton cancelButton;
    private JTextArea msgArea;
    /**
     * Index of the combo entry to preselect, or -1 while none has been chosen; set by the third
     * setData branch or by setCompoundApps.
     */
    private int selectIndex;
    
    /**
     * Combo entry wrapping a Pair: first is the label shown in the list, second is the string
     * getData stores under "-1032". Equality compares only first, so two entries with the same
     * label are equal even when their second values differ.
     */
    private static class AppItem extends Pair {
    	private final CreateSitPanelHandler owner;
    	
    	public AppItem(CreateSitPanelHandler owner, Object s1, Object s2) {
    		super(s1, s2);
    		this.owner = owner;
    	}
    	public AppItem(CreateSitPanelHandler owner, Pair p) {
    		super(p.first, p.second);
    		this.owner = owner;
    	}
    	public boolean equals(Object obj) {
    		if(obj == this) return true;
    		if(obj instanceof AppItem) return first.equals(((AppItem)obj).first);
    		return false;
    	}
    	/**
    	 * The combo box renders entries through toString, so first must be a String or the cast
    	 * throws ClassCastException.
    	 */
    	public String toString() {
    		return (String)first;
    	}
    }
    
    public CreateSitPanelHandler()
    {
		super();
		cPanel=null;
		standalone = false;
		selectIndex = -1;
		bundle = KfwBundle.getBundle();
    }

    public void afterPanelBuilt()
    {
		super.afterPanelBuilt();
		cPanel = tPanel();
		basePane = (JPanel) cPanel.getComponent("BASE_PANE");
		sitName = (FixedLengthTextField)cPanel.getComponent("SIT_NAME");
		sitName.setMaxLength(32);
		// From here on every insert or removal in the name field re-runs validateSituationName, so
		// OK follows the name's validity.
		sitName.getDocument().addDocumentListener(this);
		sitDescription = (FixedLengthTextField)cPanel.getComponent("SIT_DESCRIPTION");
		sitDescription.setMaxLength(64);
		sitApplications = (JComboBox) cPanel.getComponent("SIT_APPLICATIONS");
		msgArea = (JTextArea) cPanel.getComponent("MSG_AREA");
		msgArea.setBackground(Colors.dialogBackground());
		msgArea.setEditable(false);
		msgArea.setText(bundle.getString("KFW0061c"));
	
    }

    public Component getInitialFocusComponent()
    {
    	return sitName;
    }
    public void setData(Object data)
    {
	// Non-pool data is ignored and leaves every widget and field as it was.
	if (!(data instanceof PBasedPanelDataPool))
	    {
		return;
	    }
		this.thePool = (PBasedPanelDataPool) data;

		//Set the data for the labels
		super.setData(thePool);
		
		// Both buttons come from the pool rather than the panel and may be null; every later use
		// checks for that.
		okButton = (JButton) thePool.getInitialValue("OK_BUTTON");
		cancelButton = (JButton) thePool.getInitialValue("CANCEL_BUTTON");
		
		Object val = thePool.getInitialValue("DIALOG_STANDALONE");
		if (val != null) 
			standalone = ((Boolean)val).booleanValue();
		
		sitName.setText("");
		String sit_desc = (String)thePool.getInitialValue("SIT_DESCRIPTION");
		if (sit_desc == null)
			sit_desc = " ";
		sitDescription.setText(sit_desc);
		// OK starts disabled and is enabled only once validateSituationName accepts a typed name.
		if (okButton != null)
			okButton.setEnabled(false);
		String  ServerApps = (String)thePool.getInitialValue("-1032");
		Array   allowedApps = (Array)thePool.getInitialValue("ALLOWED_APPS");
		
		Affinity allowedAffinity = null;
		try
		{
			// If the user's affinity cannot be built, allowedAffinity stays null and the
			// enterprise check in the third branch is skipped rather than rejecting every entry.
			allowedAffinity = new Affinity(UserManager.getCurrentUser().getAllowedApplications());
		}
		catch (Exception e) {}
		
		Affinity aff = null;
		String    appName = "";
		if (ServerApps != null)	
		{		
		 	try
		 	{
		 		// Versions and features are cleared before comparison. If parsing fails, both aff
		 		// and appName become null, and the second branch then adds nothing.
		 		aff = new Affinity(ServerApps);
		 		aff.clearAllVersions(); // set all versions to off
		 		aff.clearAllFeatures(); // set all features to off
		 		appName = aff.getApplicationName();
		 	}
		 	catch (Exception e)
		 	{
		 		aff = null;
		 		appName = null;
		 	}
		}
		
		boolean  createAnotherSit = false;
		Boolean bObj = (Boolean)thePool.getInitialValue("CreateAnother");
		if (bObj != null)
			createAnotherSit = bObj.booleanValue();
		
		// First branch, standalone with no server application: every allowed entry is listed
		// unfiltered; with no list at all the combo is disabled.
		if (standalone && (ServerApps == null))
		{
			//Application could be chosen at this point
			//Load the combo box with the applications the user has access to and initialize standalone flag
			if (allowedApps != null)
			{
			Enumeration e = allowedApps.elements();
            while (e.hasMoreElements())
	      	{
          		Pair a = (Pair) e.nextElement();
          		AppItem ai = new AppItem(this, a);
		  		sitApplications.addItem(ai);
	      	}
			}
			else
			{
				sitApplications.setEnabled(false);
			}
		}
		else if ((standalone && (ServerApps != null)) || createAnotherSit)
		{
			if (appName != null && appName.startsWith("?"))
			{			
				//Apps were selected from two different enterprises, no choice at this point
				setCompoundApps(allowedApps, aff);
			}
			else if (appName != null)
			{
				if (aff != null)
				{
			    	sitApplications.addItem(aff.getApplicationName());
			    	sitApplications.setEnabled(false);
				}
				else
				{
			    	sitApplications.addItem(ServerApps);
			    	sitApplications.setEnabled(false);
				}
			}
		}
		else
		{
		    // Third branch: each allowed entry must parse, must be neither all set nor all clear
		    // after clearing, must intersect the user's affinity when known, and must intersect
		    // aff. With no "-1032" value the last test skips every entry and the combo stays
		    // empty.
		    if (allowedApps != null)
		    {
		      Enumeration e = allowedApps.elements();
		      while (e.hasMoreElements())
		      {
      			Pair p = (Pair) e.nextElement();
      			Affinity tmpAff = null;
      			
      			String srvrStr = (String) p.second;
      			try
      			{
      				tmpAff = new Affinity(srvrStr);
      				tmpAff.clearAllFeatures(); // set all features to off
      				tmpAff.clearAllVersions(); // set all versions to off
      				if(tmpAff.allSet() || tmpAff.allClear())	
      					// disabled filters can never be used
      					continue;
      			}
      			catch (Exception ex) 
      			{}

      			// skip applications that don't belong to the same enterprise
					if ((tmpAff != null) && (allowedAffinity != null) && 
						  !tmpAff.intersectsWith(allowedAffinity))
					{
						continue;
					}
					
      			// keep only applications matching the selected one
      			if ((tmpAff == null) || (ServerApps == null) || 
      				  !tmpAff.intersectsWith(aff))
      			{
      				continue;
      			}
  			
      			AppItem ai = new AppItem(this, p);
		  			sitApplications.addItem(ai);
		  		
		  			// Preselects the entry whose raw string equals aff's text; if several match,
		  			// the last one wins because selectIndex is overwritten.
		  			if(aff != null && aff.toString().equals(srvrStr)) {
		  				selectIndex = sitApplications.getItemCount()-1;
		  				sitApplications.setSelectedIndex(selectIndex);
		  			}
	      	}
		    }
		    else
		    {
		    	sitApplications.setEnabled(false);
		    }
		}
    }
    
    /**
     * Adds each allowed entry whose cleared affinity is usable and intersects aff; entries that
     * fail to parse are skipped. selectIndex is set only on the first match while it is still -1.
     * For example, entries [unparsable, B, C] with B and C matching give [B, C], and B is selected
     * at index 0.
     */
    private void setCompoundApps(Array allowedApps, Affinity aff)
    {
      if (allowedApps != null)
      {
      	Enumeration e = allowedApps.elements();
		  while (e.hasMoreElements())
		  {
      		Pair p = (Pair) e.nextElement();      
			String srvrStr = (String) p.second;
      		try
      		{
      			Affinity tmpAff = new Affinity(srvrStr);
      			tmpAff.clearAllFeatures(); // set all features to off
      			tmpAff.clearAllVersions(); // set all versions to off
      			if(tmpAff.allSet() || tmpAff.allClear())	// disabled filters can never be used
      				continue;
      			
      			if (tmpAff.intersectsWith(aff))
      			{
      				sitApplications.addItem(new AppItem(this, p));
      				if(selectIndex  == -1) selectIndex = sitApplications.getItemCount()-1;
      			}
      		}
      		catch (Exception ex) 
      		{}
  		}
      }
      if (sitApplications.getItemCount() > 0)
      	sitApplications.setSelectedIndex(selectIndex>=0?selectIndex:0);
    }
	
	/**
	 * An enabled combo supplies the second value of the selected AppItem; a disabled one echoes
	 * the pool's initial "-1032" value. When neither yields a value, "-1032" is left unset.
	 */
	public void getData()
	{
		Object tempObject = null;
		thePool.setCurrentValue("SIT_NAME", sitName.getText());
		thePool.setCurrentValue("SIT_DESCRIPTION", sitDescription.getText());

		if (sitApplications.isEnabled())
		{
			Object selected = sitApplications.getSelectedItem();
			if (selected != null)
				tempObject = ((AppItem)selected).second;
		}
		else
		{
			tempObject = thePool.getInitialValue("-1032");
		}
	    if (tempObject != null)
			thePool.setCurrentValue("-1032", tempObject);
	}

	// DocumentListener implementation
	public void insertUpdate(DocumentEvent e)
	{
		validateSituationName();
	}
	public void removeUpdate(DocumentEvent e)
	{
		validateSituationName();
	}
	/**
	 * Attribute changes do not alter the text, so the name is not revalidated here.
	 */
	public void changedUpdate(DocumentEvent e)
	{
	}
	/**
	 * Enables OK exactly when FW_Utility accepts the name, and moves focus to OK if valid or to
	 * Cancel if not. The queued request runs after the current event and returns focus to the name
	 * field, so typing continues there.
	 */
	private void validateSituationName()
	{
		String situationName = sitName.getText();
		boolean isValidSituationName = FW_Utility.validateObjectName(situationName);
		if (okButton != null)
			okButton.setEnabled(isValidSituationName);
		if(isValidSituationName && okButton != null)
		{
			//Set focus on "ok"
			okButton.requestFocus();
		}
		if(!isValidSituationName)
		{
			//Set focus on "cancel"
			if (cancelButton != null)
				cancelButton.requestFocus();
		}
		SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					sitName.requestFocus();
				}
			});
	}
    /**
     * Disposes of the panel and drops the widget and pool references; setData, getData and
     * validation dereference these fields, so the handler cannot be used again after this.
     */
    public void cleanup()
    {
	super.cleanup();

	if (basePane != null)
	    {
		basePane.removeAll();
		basePane = null;
	    }
	if (cPanel != null)
	    {
		cPanel.cleanup();
		cPanel = null;
	    }

	bundle = null;
	thePool = null;
	sitName = null;
	sitDescription = null;
	sitApplications = null;
	okButton = null;
	cancelButton = null;
    }

}
