/*
 * Handles a panel holding one date field built from a calendar popup. beforePanelBuilt registers a
 * producer that creates a JCCalendar bound to this handler, and afterPanelBuilt finds it and hooks
 * its editor text field. Inserts record the editor text, deletions send focus to the base pane,
 * and focusLost writes the recorded text back. setData parses the initial date with
 * FW_Utility.dFormatShort. getData formats the chosen value with clockFormat and stores it under
 * "DATE_SELECTED".
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Utility;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.pres.adapters.JCCalendarPopupAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.panel.CPanelComponentProducer;
import candle.kjr.panel.CPanelDialog;
import candle.kjr.panel.CPanelTreeNode;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;

import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.ComboBoxEditor;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public class DatePanelHandler extends CPanelBaseHandler implements KfwIds, DocumentListener, FocusListener
{
    private	 static Unit unit = null;
    private	 CPanel    cPanel = null;
    private	 Bundle    bundle;
    private	 JPanel      dateBasePane;
    private	 JCCalendar selectTime;	
    private	 PBasedPanelDataPool thePool;
    /**
     * Static and reloaded by every constructor; JCCalendar reads it when built, which happens only
     * after a handler exists.
     */
    private	 static String clockFormat = null;
    /**
     * Last full text seen by insertUpdate; focusLost puts it back into the editor.
     */
    private String selectTimeCalendarText = "";
    private ComboBoxEditor selectTimeComboEditor = null;
    private JTextField comboTextField = null;
    
    public DatePanelHandler()
    {
		super();
		cPanel = null;
		bundle = KfwBundle.getBundle();
		clockFormat = bundle.getString("KFW0092");
    }
    
    
    //Builds the calendar component for the panel
    private static class CalendarProducer extends CPanelComponentProducer
    {
    	private final DatePanelHandler handler;
    	public CalendarProducer(DatePanelHandler h)
    	{
    		handler = h;
    		name = "Calendar";
    	}
		public JComponent build(CPanelTreeNode node,CPanelDialog cParent,boolean fonts, CPanel panel)
		{
	    	JCCalendar cal = new JCCalendar(handler);
			return cal;
		}	
    }
    /**
     * The producer is added under "Calendar" before the panel is built, so the component later
     * fetched as "DATE_DATE" is a JCCalendar created with this handler.
     */
    public void beforePanelBuilt(CPanelDialog dialog) {
	super.beforePanelBuilt(dialog);
	dialog.add(new CalendarProducer(this), "Calendar");
    }
    
    public void afterPanelBuilt()
    {
	super.afterPanelBuilt();
	cPanel = tPanel();
	dateBasePane = (JPanel) cPanel.getComponent("DATE_BASE_PANE");
	selectTime = (JCCalendar)cPanel.getComponent("DATE_DATE");
	selectTimeComboEditor = selectTime.getEditor();
    // Assumes the combo editor's component is a JTextField; the document and focus listeners
    // attach to it.
    comboTextField = (JTextField)selectTimeComboEditor.getEditorComponent();
    comboTextField.getDocument().addDocumentListener(this);
    comboTextField.addFocusListener(this);
    }
    
    public void focusGained(FocusEvent e)
    {
    }
    public void focusLost(FocusEvent e)
    {
    	((JTextField)selectTimeComboEditor.getEditorComponent()).setText(selectTimeCalendarText);
    }
	/**
	 * Records the whole document text after each insert; if reading it fails, an empty string is
	 * recorded.
	 */
	public void insertUpdate(DocumentEvent e)
	{
		Document s = e.getDocument();
		try {
			selectTimeCalendarText = s.getText(0, s.getLength());
		} catch (Exception ex) {
			selectTimeCalendarText = "";
		}
	}
	/**
	 * Deletions do not update the recorded text; focus is sent to the base pane instead, and when
	 * the editor loses focus focusLost writes the recorded text back.
	 */
	public void removeUpdate(DocumentEvent e)
	{
		dateBasePane.requestFocus();
	}
	public void changedUpdate(DocumentEvent e)
	{
	}
    
    public void handleEvent(Event event) {
    }
    public void setData(Object data)
    {
	if (!(data instanceof PBasedPanelDataPool))
	    {
		return;
	    }
	this.thePool = (PBasedPanelDataPool) data;
	
	//Set the data for the labels
	super.setData(thePool);
	
	String tempString = (String) thePool.getInitialValue("DATE_SELECTED");
	try
	{
		java.util.Date tempDate = null;
	    // A null or one-character value is ignored and the calendar keeps its default; a parse
	    // failure is swallowed the same way.
	    if (tempString != null && tempString.length() > 1)
	    {
	    	tempDate = FW_Utility.dFormatShort.parse(tempString);
	    	selectTime.setValue((Object)tempDate);
	    }
	}
	catch(Exception e)
	{
	}
	// Disables only the first JTextField among the calendar's direct children; the loop stops
	// there.
	Component[] cal = selectTime.getComponents();
	JTextField calText = null;
	for (int i = 0;i<cal.length;i++) {
	    if (cal[i] instanceof JTextField) {
	    	calText = (JTextField)cal[i];
	    	calText.setEnabled(false);
	    	break;
	    }
	}
    }
    public void getData()
    {
	super.getData();
	// The calendar's value is cast to Calendar and formatted with clockFormat, so the stored
	// string follows the bundle's "KFW0092" pattern.
	Calendar calendar = (Calendar)selectTime.getValue();
	SimpleDateFormat dateFormatter = new SimpleDateFormat(clockFormat);
	String tempString = dateFormatter.format(calendar.getTime());
	thePool.setCurrentValue("DATE_SELECTED", tempString);
    }
    public void cleanup()
    {
	super.cleanup();
	if (dateBasePane!=null)
	    {
		dateBasePane.removeAll();
		dateBasePane=null;
	    }
	if (cPanel!=null)
	    {
		cPanel.cleanup();
		cPanel=null;
	    }
    // Dereferences comboTextField without a check, so cleanup requires afterPanelBuilt to have
    // run; the listeners are removed before the references are dropped.
    comboTextField.removeFocusListener(this);
    comboTextField.getDocument().removeDocumentListener(this);
    comboTextField = null;    
    selectTimeComboEditor = null;
	selectTime=null;	
	bundle = null;
	thePool = null;
    }

    /**
     * Reads the shared clockFormat once at construction, so later changes to it do not reach
     * calendars that already exist.
     */
    private static class JCCalendar extends JCCalendarPopupAdapter {
    	final private DatePanelHandler handler;	
    	public JCCalendar(DatePanelHandler h) {
    		handler = h;
			setFormat(DatePanelHandler.clockFormat);
			setBackground(Color.white);
    	}
    }
}
