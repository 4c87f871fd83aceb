package candle.fw.pres.dialogs;

import candle.fw.model.PBasedModel;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.ResID;
import candle.fw.pres.StatusReporter;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.TerminalBundle;
import candle.fw.util.CNPGlobalAppContext;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;
import candle.kjr.util.Colors;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
* Dialog for entering remote host name, port, and terminal type
*/

public class TerminalEmulatorDialog extends DialogAdapter implements ActionListener, StatusReporter {
    static Unit unit = null;
    static final Bundle resBundle = TerminalBundle.getBundle();
    static final Bundle kfwBundle = KfwBundle.getBundle();

    private javax.swing.JPanel clientPane;
    private javax.swing.JPanel configPanel;
    private javax.swing.JLabel lblHost;
    JTextField tfHost;
    private javax.swing.JLabel lblPort;
    private javax.swing.JTextField tfPort;
    private javax.swing.JLabel lblTerminalType;
    private JComboBox               lstTerminalType;
        
    
    static final Font  BorderTitleFont = new Font (kfwBundle.getString ("font0001"), Font.PLAIN, 12);

    
    /**
    * Dialog for entering remote host name and port number
    */

    public TerminalEmulatorDialog(Container parentView) {

        // Field initializers have already run when the body starts, so _host is "" and _port is 23
        // when the text fields below are built.
        super (parentView, true, 3, true);
    
        try {
            Dimension dlgSize;
            
            // The screen size is read up front; it is used at the end of the constructor to center
            // the packed dialog.
            dlgSize = dialog.getToolkit ().getScreenSize ();
    
            // Build your user inputs
            setTitle ( resBundle.getString("TRM000") );
            setResizable(false);

            clientPane = getClientPane();

            configPanel = new JPanel(new GridLayout(3, 2, 5, 1));
            configPanel.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createEtchedBorder(),
                resBundle.getString("TRM001"),
                TitledBorder.LEFT,
                TitledBorder.DEFAULT_POSITION,
                BorderTitleFont,
                Colors.borderTextForeground()));

            //the host name - label and text field
            lblHost = new JLabel(resBundle.getString("TRM002"));
            configPanel.add(lblHost);
            tfHost  = new JTextField(_host);
            configPanel.add(tfHost);

            //check for host name value in preferences
            String host = CNPGlobalAppContext.getProperty (resBundle.getString ("-5216"));
            if (host != null)
                tfHost.setText (host);

            //the port number - label and text field
            lblPort = new JLabel(resBundle.getString("TRM003"));
            configPanel.add(lblPort);
            tfPort = new JTextField(_port.toString());
            configPanel.add(tfPort);

            //check for port number value in preferences
            String port = CNPGlobalAppContext.getProperty (resBundle.getString ("-5217"));
            // A stored port is accepted only if it parses as an integer, with no range check.
            // Otherwise the field keeps the default 23.
            if (port != null) 
            {
                try {
                    new Integer (port);
                    tfPort.setText (port);
                }
                catch (Exception e) {} //preference value is invalid
            }
            
            //the combo-box for selecting terminal type
            lblTerminalType = new JLabel(resBundle.getString("TRM004"));
            configPanel.add (lblTerminalType);
            lstTerminalType = new JComboBox ();
            configPanel.add(lstTerminalType);
            // The order of these items fixes the indices used by the preference mapping below.
            // Reordering one means changing both.
            lstTerminalType.addItem ("IBM 3270 (24x80)");     //default is "IBM 3270 (24x80)"
            lstTerminalType.addItem ("IBM 3270 (32x80)");
            lstTerminalType.addItem ("IBM 3270 (43x80)");
            lstTerminalType.addItem ("IBM 3270 (27x132)");
            lstTerminalType.addItem ("IBM 5250 (24x80)");
            lstTerminalType.addItem ("IBM 5250 (27x132)");
            lstTerminalType.setSelectedIndex (0);

            //set user's selection as in the properties file
            String wtype = CNPGlobalAppContext.getProperty (resBundle.getString ("-5218"));
            if (wtype != null)
            {
                // Matching is by substring, so the stored value may carry extra text. None of the
                // six labels contains another, so the branch order does not change the result. A
                // value that matches nothing leaves index 0 selected.
                if (wtype.indexOf ("IBM 3270 (24x80)") >= 0)
                    lstTerminalType.setSelectedIndex (0);
                else if (wtype.indexOf ("IBM 3270 (32x80)") >= 0)
                    lstTerminalType.setSelectedIndex (1);
                else if (wtype.indexOf ("IBM 3270 (43x80)") >= 0)
                    lstTerminalType.setSelectedIndex (2);
                else if (wtype.indexOf ("IBM 3270 (27x132)") >= 0)
                    lstTerminalType.setSelectedIndex (3);
                else if (wtype.indexOf ("IBM 5250 (24x80)") >=0)
                    lstTerminalType.setSelectedIndex (4);
                else if (wtype.indexOf ("IBM 5250 (27x132)") >= 0)
                    lstTerminalType.setSelectedIndex (5);
            }
            
            // Sizes up the parent components
            configPanel.setPreferredSize (new Dimension (configPanel.getMinimumSize ().width, configPanel.getPreferredSize ().height));
            
            clientPane.add(configPanel, BorderLayout.CENTER);

            clientPane.setPreferredSize (new Dimension (clientPane.getMinimumSize ().width, clientPane.getPreferredSize ().height));
            // The window must be packed before centering, because the location below is computed
            // from its packed size.
            getWindow ().pack();
    
            // Make sure every thing is cool on Swing side
            setStatus (" ");
    
            tfHost.addActionListener(this);
            tfPort.addActionListener(this);

            //to handle close (by clicking on the X button)
            addWindowListener (new WindowAdapter ()
            {
                public void windowClosing (WindowEvent evt)
                    { editCancel (null); }
            });

            // Center on screen
            dialog.setLocation ((dlgSize.width - getWindow ().getSize ().width)/2,
                           (dlgSize.height - getWindow ().getSize ().height)/2);
        }
        catch (Exception ex) {

        }
    }
    
    /**
    * Activate the edit session.  You can extend this method to do
    * any necessary editing validation.
    */
    public void editOK (EditEvent evt) {

        // Always disable system resources like the mouse, screen, etc.
        enableOrDisableInput (false);
        // Input is disabled first. Validation either ends the dialog or re-enables input on
        // failure.
        validateUserInputFields();
        // This becomes true whenever editOK runs, including after cancel and after failed
        // validation. It therefore does not mean the input was valid.
        _returnCode = true;
    }

    
    /**
    * Terminate the edit session.
    */
    public void editCancel (EditEvent evt) {

        // Put the cancel value into the host field and end through editOK
        tfHost.setText (resBundle.getString ("TRM027"));
        tfPort.setText (_port.toString ());
        // The cancel marker goes through the same validation as typed input. It is stored as the
        // host only if it has no space; the port field is reset to the stored port so it parses.
        editOK (evt);
    }

    
    /**
     *  Return the instance of an object that represents the model of the UI
     */
    protected PBasedModel getModelFromComponent () {
        return null;
    }

    

    /**
    * Reporting method.
    */
    public void reportStatus (ResID status) {
    }

    /**
    * Reporting method.
    */
    public void reportStatus (String info) {
        setStatus (info);
    }

    /**
    * Reporting method.
    */
    public void reportStatus (int info) {
    }

    /**
    * Return access to the GUI container if you want to change colors
    * and font.
    */
    public JPanel getClientPane() {

        return super.getClientPane();
    }


    /**
    * Validate the input fields and store them
    */
    final void validateUserInputFields() {
        String hostName = "";
        Integer portNumber = new Integer (23);
        String terminalType = "";
        int nErrorCount = 0;
        
        try {
            hostName = tfHost.getText();

            // An empty host or one containing a space is rejected. Other whitespace, such as a
            // tab, passes.
            if ( hostName.indexOf(' ') != -1 || hostName.length() == 0)
            {
                setStatus (resBundle.getString ("TRM007"));
                tfHost.requestFocus ();

                nErrorCount ++;
            }
            
            // Each check runs only if the previous ones passed, so only the first error sets the
            // status text and focus.
            if (nErrorCount == 0)
            {
                try {
                    // Only a port from 0 to 65535 is accepted.
                    portNumber = Integer.valueOf (tfPort.getText());
                    if (portNumber.intValue() < 0 || portNumber.intValue() > 65535)
                        throw new NumberFormatException();
                }
                catch (Exception e) {
                    // Port is not a valid number
                    setStatus (resBundle.getString ("TRM008"));
                    tfPort.requestFocus ();

                    nErrorCount ++;
                }
            }
            
            if (nErrorCount == 0)
            {
                terminalType = (String)lstTerminalType.getSelectedItem ();
            }
            
        } 
        
        catch (Exception e) { nErrorCount ++; }
        
        // All values are stored together and the dialog ends only when no error was counted. Any
        // other outcome hands control back to the user.
        if (nErrorCount == 0)
        {
            setHost (hostName);
            setPort (portNumber);
            setTerminalType (terminalType);

            end ();
        }
        else
        	enableOrDisableInput (true);
    }


    /**
    * Disable (or re-enable) the system resources: the busy state,
    * the button panel and the input fields.
    *
    * NOTE: Do not forget to enable system resources if you exit in a
    *  bad state (i.e. an exception occurs).
    */
    final void enableOrDisableInput (final boolean enable) {

        // Nothing is toggled before the component exists. The terminal-type combo box is never
        // toggled here.
        if (getComponent () != null)
        {
            // The busy flag is the inverse of enable: disabling input shows the busy state.
            UIFeedbackMgr.setForegroundBusy ((Component)getComponent(), !enable, false, false);

            getButtonPanel().setEnabled (enable);
            tfHost.setEnabled (enable);
		    tfPort.setEnabled (enable);
        }
    }


    /**
    * Handle Return in the host field
    */
    public void actionPerformed (ActionEvent evt) {

        // The port field is registered too, but Return there reaches this method and does nothing.
        if (evt.getSource () == tfHost) {

            editOK (null);
        }
    }


    /**
    *  Return the initial focus - the tfHost component
	*/
    protected Component getInitialFocusComponent () {

        return tfHost;
    }


    /**
    * Terminate this session: remove the listeners and close the view.
    */
    public void cleanup () {

        // The fields are nulled afterwards, so any later call that touches tfHost or tfPort fails.
        if (getComponent () != null) {

            tfHost.removeActionListener(this);
            tfHost = null;
		    tfPort.removeActionListener(this);
		    tfPort = null;
            close();
            super.cleanup ();
        }
    }


    public void setHost(String host)
    {
        _host = host;
    }


    public void setPort(Integer port)
    {
        _port = port;
    }

    public void setTerminalType (String type)
    {
        _terminalType = type;
    }
    
    public String getHost()
    {
        return _host;
    }


    public Integer getPort()
    {
        return _port;
    }

    public String getTerminalType ()
    {
        return _terminalType;
    }

    public boolean getReturnCode ()
    {
        return _returnCode;
    }
    
    private String _host = "";
    /**
     * Port 23 is the default until a valid preference or user entry replaces it.
     */
    private Integer _port = new Integer (23);
    private String _terminalType = "IBM 3270 (24x80)";
    boolean _returnCode = false;
}
