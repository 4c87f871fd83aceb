package candle.fw.pres.dialogs;

import candle.fw.model.MutablePBased;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.TerminalBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.StatusBar;
import candle.kjr.trace.Unit;
import candle.kjr.util.Colors;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * This class defines the Terminal connection panel.
 */

public class TerminalConnectionPanel extends JPanel
    implements ActionListener, FocusListener, TerminalConfigPanel.TerminalConfigPanelSupplier {

    /**
     * Identifies the source location of messages.
     */

    static Unit unit = null;

    /**
     * Reference to the resource bundle of localized strings and
     * other resources used by this particular class.
     *
     * @see candle.kjr.resource.Bundle
     */

    static private final Bundle resBundle = TerminalBundle.getBundle();

    /**
     * Reference to the framework resource bundle, used for the border font.
     *
     * @see candle.kjr.resource.Bundle
     */

    static private final Bundle kfwBundle = KfwBundle.getBundle();

    /**
     * Shared by both titled borders. The font name comes from the framework bundle.
     */
    private static final Font BorderTitleFont = 
    	new Font(kfwBundle.getString("font0007"),Font.PLAIN, 12);

    /**
     * Error codes for forceErrorFocus. They only need to be distinct.
     */
    private static final int port_invalid    	    	  = 0;
    private static final int host_invalid    	    	  = 1;
    private static final int timeout_invalid  	    	  = 2;
    
    private JPanel clientPane;
    private JPanel connectionFrame;
    private JLabel lblHost;
    private JTextField tfHost;
    private JLabel lblPort;
    private JTextField tfPort;
    private JLabel lblTerminalType;
    private JComboBox lstTerminalType;
    
    private JCheckBox cbAutoConnect;
            
    private JPanel autoDisconnectFrame;
  private ButtonGroup autoDisconnectRadioButtonGroup;
    private JRadioButton rbAutoDisconnectNo;
    private JRadioButton rbAutoDisconnectUsingTimer;
    private JTextField tfAutoDisconnectTimeoutMinutes;
    private JLabel lblDisconnectComment1;
    private JLabel lblDisconnectComment2;
    private JLabel lblDisconnectComment3;

    private StatusBar statusBar;
    private JLabel statusBarMessageArea;
    private Object statusBarHandle;

    public TerminalConnectionPanel(MutablePBased editDef) {

        super(new BorderLayout());

        //
        // Get the Host, Port, TerminalType, AutoConnect, AutoDisconnect, AutoDisconnectTimeoutMinutes
        // information from the editDef Terminal ExtendedData.
        //

    	MutablePBased termExtData = (MutablePBased)editDef.getProperty("-1029");

        // With no extended data, every field keeps its initializer. The defaults given here repeat
        // those initializers and must stay in sync with them.
        if (termExtData != null) {
        	_host = (String)termExtData.getProperty("-5200", "");
        	// Stored values must have exactly these types. A port stored as a String, or a timeout
        	// stored as an Integer, throws ClassCastException.
        	_port = (Integer)termExtData.getProperty("-5201", new Integer(23));
        	_terminalType = (String)termExtData.getProperty("-5203", "IBM 3270 (24x80)");
        	_autoConnect = (Boolean)termExtData.getProperty("-5210", new Boolean(true));
        	_autoDisconnect = (Integer)termExtData.getProperty("-5211", new Integer(1));
        	_autoDisconnectTimeoutMinutes = (Long)termExtData.getProperty("-5213", new Long(15));
        	
        	//
        	// Map the short terminal type names 3270 and 5250 to the full names.
        	//
        	if (_terminalType.equals("3270")) {
        		// Short names are expanded so the combo box lookup below matches them instead of
        		// falling back to the first entry.
        		_terminalType = "IBM 3270 (24x80)";
        	} else if (_terminalType.equals("5250")) {
        		_terminalType = "IBM 5250 (24x80)";
        	}
        }
        
        //
        // Build the client pane.
        //

		// Define the clientPane GridBagLayout manager for the entire content pane panel.

        clientPane = new JPanel(new GridBagLayout());

        // Put an empty border around the clientPane to provide some margins.
  
        clientPane.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

        //
        // Define the connectionFrame
        //
        
		// Create the connectionFrame using a GridBagLayout manager.

        connectionFrame = new JPanel(new GridBagLayout());
        
        // One constraints object is reused for every row. GridBagLayout copies it on add, so later
        // changes do not move components already added.
        GridBagConstraints c;
        c = new GridBagConstraints();
		c.gridy = 0;
		c.gridx = 0;
		c.gridwidth = 1;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;

		// Add a titled border to the connectionFrame.
        
		connectionFrame.setBorder(BorderFactory.createCompoundBorder(
						BorderFactory.createTitledBorder(
						  BorderFactory.createEtchedBorder(), 
						  resBundle.getString("TRM001"),
						  TitledBorder.LEFT,
						  TitledBorder.DEFAULT_JUSTIFICATION,
						  BorderTitleFont, Colors.borderTextForeground()),
						BorderFactory.createEmptyBorder(2, 4, 2, 4)));
        
        //
        // TCP/IP address of Host
        //
        lblHost = new JLabel(resBundle.getString("TRM002"));
        c.gridy = 0;
		c.gridx = 0;
        connectionFrame.add(lblHost, c);

        tfHost = new JTextField(_host);

        c.gridx++;
        connectionFrame.add(tfHost, c);
        tfHost.addActionListener(this);

        //
        // Port
        //
        lblPort = new JLabel(resBundle.getString("TRM003"));
        c.gridy = 1;
		c.gridx = 0;
        connectionFrame.add(lblPort, c);

        tfPort = new JTextField(_port.toString());

        c.gridx++;
        connectionFrame.add(tfPort, c);
        tfPort.addActionListener(this);

        //
        // Terminal Type
        //
        lblTerminalType = new JLabel(resBundle.getString("TRM004"));
        c.gridy = 2;
		c.gridx = 0;
        connectionFrame.add(lblTerminalType, c);

	        lstTerminalType = new JComboBox();
	        c.gridx++;
	        connectionFrame.add(lstTerminalType, c);
	        // Index 0 is both the fallback and the default, so keep it equal to the default
	        // terminal type.
	        lstTerminalType.addItem("IBM 3270 (24x80)");
	        lstTerminalType.addItem("IBM 3270 (32x80)");
            lstTerminalType.addItem("IBM 3270 (43x80)");
            lstTerminalType.addItem("IBM 3270 (27x132)");
	        lstTerminalType.addItem("IBM 5250 (24x80)");
            lstTerminalType.addItem("IBM 5250 (27x132)");
            	
	        int i=0;
	        // Linear search by exact string. It ends with i equal to the item count when nothing
	        // matches.
	        while (i <= lstTerminalType.getItemCount()-1 && !(_terminalType.equals((String)lstTerminalType.getItemAt(i))) ) {
	        	i++;
	        }
	        
	        // Fall back to the first terminal type if the stored one is unknown.
	        if (i > lstTerminalType.getItemCount()-1) {
	        	// For an unknown stored type, select index 0 and update _terminalType too, so
	        	// getTerminalType agrees with the combo box.
	        	i = 0;
	        	_terminalType =(String)lstTerminalType.getItemAt(i);
	        }

	        lstTerminalType.setSelectedIndex(i);
	        // Registered after setSelectedIndex, so the initial selection does not fire
	        // actionPerformed.
	        lstTerminalType.addActionListener(this);

        //
        // Auto Connect
        //
        cbAutoConnect = new JCheckBox(resBundle.getString("TRM017"));
        cbAutoConnect.setSelected(_autoConnect.booleanValue());
        cbAutoConnect.addActionListener(this);
		// gridy moves from 2 to 3. gridwidth 2 spans the label and field columns, and it stays 2
		// for anything added with c afterwards.
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 2;
		connectionFrame.add(cbAutoConnect, c);
        
        //
        // Define the Disconnect options frame.
        //
        autoDisconnectFrame = new JPanel(new GridBagLayout());
        autoDisconnectFrame.setBorder(BorderFactory.createCompoundBorder(
 			   		   	BorderFactory.createTitledBorder(
					      BorderFactory.createEtchedBorder(), 
					      resBundle.getString("TRM020"),
					      TitledBorder.LEFT,
					      TitledBorder.DEFAULT_JUSTIFICATION,
					      BorderTitleFont, Colors.borderTextForeground()),
					    BorderFactory.createEmptyBorder(2, 4, 2, 4)));
       	autoDisconnectRadioButtonGroup = new ButtonGroup();
        
        // Define some reusable GridBagConstraints objects for use in the Disconnect options frame.

		GridBagConstraints autoDisconnectConstraints = new GridBagConstraints();
		autoDisconnectConstraints.anchor = GridBagConstraints.NORTHWEST;
		autoDisconnectConstraints.gridwidth = 2;

		// Disconnect = None
		rbAutoDisconnectNo = new JRadioButton(resBundle.getString("TRM021"));
		// Mode 1 means no auto disconnect and selects this button.
		if (_autoDisconnect.intValue() == 1) {
			rbAutoDisconnectNo.setSelected(true);
		}
		rbAutoDisconnectNo.addActionListener(this);
		autoDisconnectRadioButtonGroup.add(rbAutoDisconnectNo);
		autoDisconnectConstraints.gridx = 0;
		autoDisconnectConstraints.gridy = 0;
		autoDisconnectFrame.add(rbAutoDisconnectNo, autoDisconnectConstraints);
        
		// Disconnect = Using timeout value in minutes
		rbAutoDisconnectUsingTimer = new JRadioButton(resBundle.getString("TRM022"));
		// Modes 2 and 3 both use the timer and select this button.
		if (_autoDisconnect.intValue() == 3 || _autoDisconnect.intValue() == 2) {
			rbAutoDisconnectUsingTimer.setSelected(true);
		}
		rbAutoDisconnectUsingTimer.addActionListener(this);
		autoDisconnectRadioButtonGroup.add(rbAutoDisconnectUsingTimer);
		autoDisconnectConstraints.gridx = 0;
		autoDisconnectConstraints.gridy = 1;
		autoDisconnectConstraints.gridwidth = 1;
		autoDisconnectFrame.add(rbAutoDisconnectUsingTimer, autoDisconnectConstraints);
        
		// Timeout value in minutes
		tfAutoDisconnectTimeoutMinutes = new JTextField(_autoDisconnectTimeoutMinutes.toString());
        
		// Force the text field width to be 5 (0 to 44640) characters.
        
		int w;
		// Leaves room for five digits, enough for the upper bound 44640, plus 5 pixels: with
		// 7-pixel digits that is 40 pixels. Setting both minimum and preferred size keeps
		// GridBagLayout from shrinking the field.
		w  = tfAutoDisconnectTimeoutMinutes.getFontMetrics(tfAutoDisconnectTimeoutMinutes.getFont()).
                      			charWidth('9') * 5 + 5;	
		Dimension dim = tfAutoDisconnectTimeoutMinutes.getPreferredSize();
		dim.width = w;
		tfAutoDisconnectTimeoutMinutes.setMinimumSize(dim);
		tfAutoDisconnectTimeoutMinutes.setPreferredSize(dim);
		autoDisconnectConstraints.gridx = 1;
		autoDisconnectConstraints.gridy = 1;
		autoDisconnectFrame.add(tfAutoDisconnectTimeoutMinutes, autoDisconnectConstraints);

		// The field is editable only in the timer modes 2 and 3.
		if (_autoDisconnect.intValue() == 3 ||  
				_autoDisconnect.intValue() == 2) {
			tfAutoDisconnectTimeoutMinutes.setEnabled(true);
		} else {
			tfAutoDisconnectTimeoutMinutes.setEnabled(false);
		}
        
		// Comments
		autoDisconnectConstraints.gridx = 0;
		// The comment labels span both columns, on rows 2 to 4 below the timer row.
		autoDisconnectConstraints.gridwidth = 2;
		lblDisconnectComment1 = new JLabel(resBundle.getString("TRM024"));
		autoDisconnectConstraints.gridy = 2;
		autoDisconnectFrame.add(lblDisconnectComment1, autoDisconnectConstraints);
		lblDisconnectComment2 = new JLabel(resBundle.getString("TRM025"));
		autoDisconnectConstraints.gridy = 3;
		autoDisconnectFrame.add(lblDisconnectComment2, autoDisconnectConstraints);
		lblDisconnectComment3 = new JLabel(resBundle.getString("TRM026"));
		autoDisconnectConstraints.gridy = 4;
		autoDisconnectFrame.add(lblDisconnectComment3, autoDisconnectConstraints);

		//
		// Define the status bar.

		statusBar = new StatusBar();
		
		statusBar.setBorder(BorderFactory.createEmptyBorder(4, 2, 2, 2));
		
		// A single space keeps the label's height, so the status bar does not collapse when no
		// message is shown.
		statusBarMessageArea = new JLabel(" ");
		statusBarHandle = statusBar.addComponent(statusBarMessageArea, 0);

		//
		// Define the clientPane GridBagLayout manager for the entire content pane panel.
		//

		GridBagConstraints clientPaneConstraints = new GridBagConstraints();
		// REMAINDER with gridx 0 stacks the three frames in one column, one per row.
		clientPaneConstraints.gridwidth = GridBagConstraints.REMAINDER;
		clientPaneConstraints.gridx = 0;
		clientPaneConstraints.anchor = GridBagConstraints.NORTHWEST;
		clientPaneConstraints.fill = GridBagConstraints.HORIZONTAL;
		clientPaneConstraints.weightx = 0.0;
		clientPaneConstraints.weighty = 0.0;
	
		//
		// Add the connection frame, the auto disconnect frame, and the status bar to the base panel.
		//
	
		clientPane.add(connectionFrame, clientPaneConstraints);
		clientPane.add(autoDisconnectFrame, clientPaneConstraints);
		clientPane.add(statusBar, clientPaneConstraints);
		
		//
		// Adjust the minimum and preferred size of clientPane to accommodate the full set of components.
		// Make the clientPane not self-scrolling by adjusting its size.
		//

		dim = clientPane.getMinimumSize();
		// Adds four pixels of height. The width stays at the minimum while the height is the
		// preferred one, so the panel fits without scrolling.
		dim.height += 4;   
		clientPane.setMinimumSize(dim);
		clientPane.setPreferredSize(new Dimension(dim.width, clientPane.getPreferredSize().height));

		// WEST keeps the panel at its own width instead of stretching it across the tab.
		add(clientPane, BorderLayout.WEST);
  	    
		//
		// Add the focus listener to all of the input fields.
		//

		tfHost.addFocusListener(this);
		tfPort.addFocusListener(this);
		lstTerminalType.addFocusListener(this);
		tfAutoDisconnectTimeoutMinutes.addFocusListener(this);

		//
		// Set the focus to the first input field.
		//

		tfHost.requestFocus();
  }

    public void focusGained(FocusEvent f) {
    	// Nothing to do here.
    }

    public void focusLost(FocusEvent f) {
    	
    	// Shows the first error and moves focus to the offending field. The message is cleared
    	// only when all fields pass.
    	if ( validateFields()  ) {
    		displayMessage(" "); 
    	};

    }

    /**
	 * Validate the input fields.
	 */

	public boolean validateFields() {

		boolean validation = true;
	
		//
		// Validate the host and port designations.
		//
	
		validation = validateHost();
		// Each check runs only if the earlier ones passed, in the order host, port, terminal type,
		// timeout. So only one message is shown, and focus goes to the first bad field.
		if (validation) {
			validation = validatePort();
		}
	
		//
		// Validate the terminal type.
		//
	 	
		if (validation) {
			// False here reports the type to the scripts panel without the update flag;
			// actionPerformed passes true for combo box events.
			validation = validateTerminalType(false);
		}

		//
		// Validate the AutoDisconnect timer value. 
		//

		if (validation) {
			validation = validateAutoDisconnectTimeoutMinutes();
		}
	
		return validation;
	}

    private void forceErrorFocus(int emask) {

        // Codes other than the three constants are ignored.
        switch (emask) {

            case port_invalid:
                tfPort.requestFocus();
                break;

            case host_invalid:
                tfHost.requestFocus();
                break;
                
            case timeout_invalid:
                tfAutoDisconnectTimeoutMinutes.requestFocus();    
                break;

        }
  }

    /**
	 * Handle the actionPerformed event.
	 *
	 * Several events could have occurred.
	 */

	public void actionPerformed(ActionEvent e) {

		boolean validation;
		
		// Determine which object generated the event,
		// when multiple input fields are present, and what to do about it.
	
		Object object = e.getSource();
		
		// The per-field call stores that field's value. The full validation below may then report
		// the same error again.
		if (object == tfHost) {
			validateHost();
		} else if (object == tfPort) {
			validatePort();
		} else if (object == lstTerminalType) {
			validateTerminalType(true);
		}  else if (object == cbAutoConnect) {
			validateAutoConnect();
		} else if (object == rbAutoDisconnectNo) {
			validateAutoDisconnectNo();
		} else if (object == rbAutoDisconnectUsingTimer) {
			validateAutoDisconnectUsingTimer();
		} else if (object == tfAutoDisconnectTimeoutMinutes) {
			validateAutoDisconnectTimeoutMinutes();
		}
				
		// 
		// Clear the status message if all fields are valid.
		//
		
		validation = validateFields();

  	    if (validation) {
  	    	displayMessage(" ");
  	    }
	}

	/**
	 * Validate the Host. Update the stored host
	 * if the Host is valid.
	 */
	 
	private boolean validateHost() {
		
		// Determine if the Host is valid.
		
		boolean validation = true;
		
		// Trimmed text must be non-empty and contain no space. For example, "  host1 " is stored
		// as "host1", while "my host" is rejected and _host keeps its last value.
		String host = tfHost.getText().trim();
		if (host.indexOf(' ') != -1 || host.length() == 0) {
			validation = false;
			displayMessage(resBundle.getString("TRM007"));
			forceErrorFocus(host_invalid);
		} else {	
			_host = host;
		}

		return validation;
	}

	/**
	 * Validate the Port number. Update the stored port
	 * if the Port is valid.
	 */
	 
	private boolean validatePort () {
	
		// Determine if the Port number is valid.
	
		boolean validation = true;
	
		Integer port;
		port = new Integer(23);

   		try {
			// The text must parse as an int from 0 to 65535: "-5" and "70000" fail, as does " 23"
			// with a leading space. On failure _port keeps its last value.
			port = Integer.valueOf(tfPort.getText());
			if (port.intValue() < 0 || port.intValue() > 65535) {
				throw new NumberFormatException();
			}
			_port = port;
		} catch (Exception e) {
			validation = false;
			displayMessage(resBundle.getString("TRM008"));  
			forceErrorFocus(port_invalid);
		}

		return validation;
	}


    /**
	 * Store the selected terminal type and pass it on to the
	 * scripts panel.
	 */
	 
 	private boolean validateTerminalType (boolean updateScripts) {
	
		boolean validation = true;
	
		// Always succeeds, since any combo box entry is accepted.
		_terminalType = (String)lstTerminalType.getSelectedItem();
		
		//
		// Pass the terminal type on to the scripts panel.
		//
		if (_terminalScriptsPanel != null) {
			// Nothing is forwarded until saveReferenceToTerminalScriptsPanel has been called.
			_terminalScriptsPanel.updateTerminalType(_terminalType, updateScripts);
		}
		
		return validation;
	}



	/**
	 * Store the auto connect selection.
	 */
     private void validateAutoConnect () {
		_autoConnect = new Boolean(cbAutoConnect.isSelected());
	}

    /**
	 * Handle selection of "no auto disconnect": disable the timeout
	 * field and restore its last valid value if it is invalid.
	 */
  	 private boolean validateAutoDisconnectNo () {

    	  boolean validation = true;
    	  
    	  if (rbAutoDisconnectNo.isSelected()) {
    		_autoDisconnect = new Integer(1);
    		tfAutoDisconnectTimeoutMinutes.setEnabled(false);
    		// Invalid text is replaced by the last stored value, so this method returns true
    		// regardless. The error shown here may then be cleared by the full validation in
    		// actionPerformed.
    		validation = validateAutoDisconnectTimeoutMinutes();
    		if (!validation) {
    			tfAutoDisconnectTimeoutMinutes.setText(_autoDisconnectTimeoutMinutes.toString());
    		}
    	  }
    	  return true;
	}


    /**
	 * Handle selection of "auto disconnect using timer": a timeout of 0
	 * selects mode 2, any other timeout mode 3.
	 */
 	 private void validateAutoDisconnectUsingTimer () {

    	  int key = 1;
    	  
    	  if (rbAutoDisconnectUsingTimer.isSelected()) {
    		  // The mode depends on the last stored timeout, not on the text currently in the
    		  // field. A timeout of 0 minutes gives mode 2; a timeout of 15 gives mode 3.
    		  if (_autoDisconnectTimeoutMinutes.longValue() == 0) {
    			  _autoDisconnect = new Integer(2);
    		  } else {
    			  _autoDisconnect = new Integer(3);
    		  }
    	  tfAutoDisconnectTimeoutMinutes.setEnabled(true);
    	  }
 	}
    
 	 private boolean validateAutoDisconnectTimeoutMinutes() {
    
    	  // Determine if the Timeout value is valid.
    	
    	  boolean validation = true;
    	
    	  Long timeoutValueMinutes;
    	  timeoutValueMinutes = new Long(15);
    	                                 
    	  String format = " ";
    	
     	   	try {
     	   		timeoutValueMinutes = Long.valueOf(tfAutoDisconnectTimeoutMinutes.getText());
    			// The range 0 to 44640 is inclusive. "44641", "-1" or non-numeric text is
    			// rejected, and the stored timeout is left unchanged.
    			if (timeoutValueMinutes >= 0L && timeoutValueMinutes <= 44640L) {
    				_autoDisconnectTimeoutMinutes = timeoutValueMinutes;
    				if (rbAutoDisconnectUsingTimer.isSelected()) {
    					validateAutoDisconnectUsingTimer();
    				}
    			} else {
    				format = resBundle.getString("TRM023");
    				validation = false;
    			}
    		} catch (Exception e) {
    			format = resBundle.getString("TRM023");
    			validation = false;
    		}
    	
    		if (!validation) {
    			displayMessage(format);
    			forceErrorFocus(timeout_invalid);
    		}
    	
    		return validation;
    }

    /**
     * Display the message.
     */
    private void displayMessage(String message) {
    	statusBarMessageArea.setText( message );
    }

    public void cleanup()  {
    	
    	// Remove components and listeners and release the references.

    	connectionFrame.remove(lblHost);
    	// Listeners are removed before each reference is dropped. After cleanup the getters still
    	// return the stored values, but any validation or a second cleanup throws
    	// NullPointerException.
    	lblHost=null;
    	tfHost.removeActionListener(this);
    	tfHost.removeFocusListener(this);
    	connectionFrame.remove(tfHost);
    	tfHost=null;
    	connectionFrame.remove(lblPort);
    	lblPort=null;
    	tfPort.removeActionListener(this);
    	tfPort.removeFocusListener(this);
    	connectionFrame.remove(tfPort);
    	tfPort=null;
    	connectionFrame.remove(lblTerminalType);
    	lblTerminalType=null;
    	lstTerminalType.removeActionListener(this);
    	lstTerminalType.removeFocusListener(this);
    	connectionFrame.remove(lstTerminalType);
    	lstTerminalType=null;
        cbAutoConnect.removeActionListener(this);
        cbAutoConnect=null;
        
    	rbAutoDisconnectNo.removeActionListener(this);
    	autoDisconnectFrame.remove(rbAutoDisconnectNo);
    	autoDisconnectRadioButtonGroup.remove(rbAutoDisconnectNo);
    	rbAutoDisconnectNo=null;
    	rbAutoDisconnectUsingTimer.removeActionListener(this);
    	autoDisconnectFrame.remove(rbAutoDisconnectUsingTimer);
    	autoDisconnectRadioButtonGroup.remove(rbAutoDisconnectUsingTimer);
    	rbAutoDisconnectUsingTimer=null;
    	tfAutoDisconnectTimeoutMinutes.removeActionListener(this);
    	tfAutoDisconnectTimeoutMinutes.removeFocusListener(this);
    	autoDisconnectFrame.remove(tfAutoDisconnectTimeoutMinutes);
    	tfAutoDisconnectTimeoutMinutes=null;
    	clientPane.remove(lblDisconnectComment1);
    	lblDisconnectComment1=null;
    	clientPane.remove(lblDisconnectComment2);
    	lblDisconnectComment2=null;
    	clientPane.remove(lblDisconnectComment3);
    	lblDisconnectComment3=null;
    	
    	autoDisconnectRadioButtonGroup=null;

    	clientPane.remove(connectionFrame);
    	connectionFrame=null;

    	clientPane.remove(autoDisconnectFrame);
    	autoDisconnectFrame=null;
    	
    	statusBar.remove(statusBarMessageArea);
    	statusBarMessageArea=null;
    	clientPane.remove(statusBar);
    	statusBar=null;
    	statusBarHandle=null;

    	remove(clientPane);
    	clientPane=null;

    }
    
    /**
     * Getters return the last valid values, which can differ from the current text of a field that
     * failed validation.
     */
    public String getHost() {
    	return _host;
    }
    	
    public Integer getPort() {
    	return _port;
    }
    	
    public String getTerminalType() {
    	return _terminalType;
    }
			
    public Boolean getAutoConnect() {
    	return _autoConnect;
    }
			
    public Integer getAutoDisconnect() {
    	return _autoDisconnect;
    }
			
    public Long getAutoDisconnectTimeoutMinutes() {
    	return _autoDisconnectTimeoutMinutes;
    }
    
    public boolean getReturnCode() {
     	// Re-validates and stops at the first failure, showing its message and moving focus there.
     	// The terminal type is not checked.
     	return (validateHost() && validatePort() && validateAutoDisconnectTimeoutMinutes());
    }

	public void saveReferenceToTerminalScriptsPanel(TerminalScriptsPanel scriptsPanel) {
		
		_terminalScriptsPanel = scriptsPanel;
	}

    // To hold result fields from this panel.
	
    private String _host = "";
    /**
     * Defaults used when no extended data exists. They match the defaults read in the constructor.
     */
    private Integer _port = new Integer(23);
    private String _terminalType = "IBM 3270 (24x80)";	
	private Boolean _autoConnect = new Boolean(true);
    private Integer _autoDisconnect = new Integer(1);
    private Long _autoDisconnectTimeoutMinutes = new Long(15);
    private TerminalScriptsPanel  _terminalScriptsPanel = null;
}
