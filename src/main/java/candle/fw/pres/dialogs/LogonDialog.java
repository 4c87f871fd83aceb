package candle.fw.pres.dialogs;

import candle.fw.model.Authorizer;
import candle.fw.model.ModelEvent;
import candle.fw.model.PBased;
import candle.fw.model.PBasedException;
import candle.fw.model.PBasedModel;
import candle.fw.model.UserManager;
import candle.fw.pres.CNPClientMgr;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.ResID;
import candle.fw.pres.ResImage;
import candle.fw.pres.ResString;
import candle.fw.pres.StatusReporter;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.resources.KfwBundle;
import candle.fw.util.CNPGlobalAppContext;
import candle.fw.util.FailedOperationException;
import candle.fw.util.SecurityKey;
import candle.fw.util.SecurityKeyMgr;
import candle.kjr.help.HelpManager;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.FixedLengthTextField;
import candle.kjr.trace.Unit;
import candle.kjr.util.Colors;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.ConnectException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * The logon dialog requests a userid and password and
 * authenticates the entered data.
 *
 */
public class LogonDialog extends DialogAdapter implements
			ActionListener, StatusReporter
{
    /**
     * Default cap on userid length for tfLoginID. The static block replaces it only with a
     * positive integer from "cnp.userid.maxlength"; a missing, non-numeric, zero or negative value
     * keeps 10.
     */
    private static int MAX_USERID_LENGTH = 10;
    /**
     * Compared with PBasedException codes in processOK to choose the license-failure message.
     */
    private static final int LIC_FAILED = (new Integer("-12105")).intValue();

	static Unit unit = null;

	private static Bundle bundle = null;


	private static Font BorderTitleFont = null;

	private JLabel lblImage = null;

	private JLabel lblLoginID = null;

	private JLabel lblPassword = null;

	private FixedLengthTextField tfLoginID = null;

	private JPasswordField tfPassword = null;

	private JCheckBox cbNewUId = null;

    private Authorizer authorizer;

    /**
     * Becomes true only after authorize returns without throwing.
     */
    boolean authorized = false;

    /**
     * The constructor builds the dialog that requests a userid
     * and password; the entered data is authenticated when OK
     * is pressed.
     *
     * @param owner		The parent container for this dialog
     * @param userid	Pass null to allow the user to
     * 					enter the userid; otherwise the field
     * 					on the dialog is filled with it.
     * @param password	Pass to users password to be used
     * @param appName	Pattern userid offered for creating a new
     * 					userid; pass null to hide the new user
     * 					checkbox
     * @param authorizer	Authenticates the entered data
     */
    public LogonDialog(Container owner, String userid, String password,
        String appName,Authorizer authorizer)
    {
        super(owner, true, 11, true);
        PBasedModel model = null;

        this.authorizer = authorizer;

        this.patternUId=appName;

        try
        {
            Toolkit toolkit = dialog.getToolkit();
            Dimension dmDeviceSize = toolkit.getScreenSize();
            // Desktop clients park the dialog off screen while it is laid out and packed. It is
            // moved to the centre below.
            if (CNPGlobalAppContext.isDesktopClient())
                dialog.setLocation(-1000,-1000);

            setTitle(ResString.getString("LOGON"));
            setResizable(false);

            // Must come before the userid and password are filled in, because it creates both
            // fields. It also packs the window, which the centring uses.
            layoutClientPane();

            // updates userid in dialog

            if (userid != null)
                tfLoginID.setText(userid);

            // updates pwd in dialog

            if (password != null)
                tfPassword.setText(password);

            reportStatus(ResString.getString("PROMPT_USERID"));

            // Initialization of location (center of the screen)
            int left = (dmDeviceSize.width -
                        getWindow().getSize().width) / 2;
            // Uses the packed size. A 1280x1024 screen and a 400x300 dialog give left 440 and top
            // 362.
            int top = (dmDeviceSize.height -
                       getWindow().getSize().height) / 2;
            dialog.setLocation(left, top);

        } catch (Exception e)
        {
        }
    }

    /**
     * Register any additional listeners that your component
     * may need.
	 */
	public void registerComponentListeners()
    {
		PBasedModel model = null;

		// Closing the window from the title bar takes the same path as Cancel.
		getWindow().addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				editCancel(null);
			}
		});
	}

    protected Component getInitialFocusComponent()
	{
		return tfLoginID;
	}

	/**
	 * Although not required for most components, this
	 * method is provided to allow you to do any data
	 * manipulation in an event dispatch thread context
     * prior to the component being rendered.
     */
    public void renderComponent()
    {
    	PBasedModel model = null;

		tfLoginID.requestFocus();
    	super.renderComponent();
    }

    /******************************************************
     *                                                    *
     *             Interface Implementors                 *
     *                                                    *
     ******************************************************/

    //------------------------------------------------
    //  Interface:  java.awt.event.ActionListener
    //

	/**
	* Event handler for the ActionEvent. In this case
	* ActionEvents fire on enter.
	*/
    public void actionPerformed(ActionEvent e)
    {
    	PBasedModel model = null;

       	Object source = e.getSource();

   	// Enter in either field submits like OK. Other sources are ignored.
   	if (source == tfLoginID || source == tfPassword)
   	{
           	editOK(null);
   	}
    }


	/**
	* Handles all OK clicks after all ui edits pass.
	* This method also performs all synchronesly
     * used processing and hands off async handling to the
	* processOK method.
	*/
	public void editOK(EditEvent event) {
       	// Busy state and disabled input are set before the worker starts, so a second Enter or OK
       	// click cannot begin another authentication while one is running.
       	UIFeedbackMgr.setForegroundBusy((Component)getComponent(),
       		true, false, false);
       	this.enableInput(false);
    	reportStatus(ResString.getString("AUTH_USER"));
	    // Authentication runs on its own thread so the event thread stays free to repaint the busy
	    // state while authorize blocks.
	    Thread  startAuth = new Thread() {
	      	public void run() {
	      		processOK();} };
	    startAuth.start();
	}

	public void editHelp(EditEvent event)
	{
		HelpManager.loadTopic("kfw.dialog.logon", null);
	}

	public void editCancel(EditEvent event)
	{
		end();
	}


	/**
	* This method performs all asynchronusly used processing
	*/
	public void processOK() {
		PBasedModel	clientModel = null;
		PBased errorProps = null;

		try {
	    	clientModel = getModelFromComponent();

			// A userid that contains a space or is empty never reaches authorize. The field is
			// refilled with the spaces removed, so "ab c" becomes "abc", and the user has to
			// submit again.
			String userid = (String) clientModel.getProperty("-1020");
			// remove spaces from UserID
			if ((-1 != userid.indexOf(' ')) || (0 == userid.length()))
			{
				// Invalid userid
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
				UIFeedbackMgr.setForegroundBusy((Component)getComponent(),
					false, false, false);
		    	reportStatus(ResString.getString("PROMPT_USERID"));
					}
				});

				int len =userid.length();
				String tempString="";

				for (int i=0;i<len;i++)
		    	{
					char ch=userid.charAt(i);
					if(' '!=ch)
					  tempString += ch;
				}
				final String cleanedUserId = tempString;
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						tfLoginID.setText(cleanedUserId);
					}
				});

				resetLogonDialog();
			} else {
				String password = (String) clientModel.getProperty("-12100");
				// The model is rewritten with the values the key hands back, so authorize receives
				// the key's form of the userid and password rather than the typed text.
				SecurityKey newKey = new SecurityKey("logon",
	                                                 null, "CNPC");
	           newKey.setUserId(userid);
			   clientModel.putProperty("-1020", newKey.getUserId());

			   // Don't store empty passwords
			   if (password.length() > 0)
			   {
			   		newKey.setPassword(password);
			   		clientModel.putProperty("-12100", newKey.getPassword(1));
    		   }

		       // Authorization failures arrive as exceptions, so every step after this line runs
		       // only after a successful logon. The model that authorize returns becomes the
		       // dialog's model.
		       setModel((PBasedModel) authorizer.authorize(clientModel,(Component)this.getComponent()) );

		       authorized = true;

               // put userid into global appcontext
               CNPGlobalAppContext.putProperty("USER", UserManager.getCurrentUser().getUserId());

               // Registers the password as read from the model, not the value the key returned.
               SecurityKeyMgr.addLogonSecurityKey(userid,password);


				// Done with data, turn off the cancel button
				getButtonPanel().getButton(2).setEnabled(false);

				CNPClientMgr.initializePackages();

				// Listeners are told last, once the user, global context and packages are in
				// place.
				if (modelSelectDispatcher != null) {
					ModelEvent modelEvent = new ModelEvent(this, getModel());
					modelSelectDispatcher.modelSelected(modelEvent);
				}
			}
		} catch (PBasedException pbe) {
		        // Logon Failed, determine and report why
		        int errorID = pbe.getCode().intValue();

                        String strDlg ="";
                        String strMsg = "";
                        String strStatus = "";
                        boolean forward = false;

				        // A license failure shows a modal message dialog built from the exception
				        // description and bundle text. Every other code sets forward, so the error
				        // properties go to presentSystemAlert instead.
				        if (errorID == LIC_FAILED) {
				         	strMsg =  pbe.getDescription()+ bundle.getString("KFWq1003");
				      	  	strDlg = bundle.getString("KFWz0002");
                } else
                    {
                     strDlg = bundle.getString("KFWp0004");
                        errorProps = pbe.getProperties();
                        if (errorProps == null || errorProps.getProperty("-2101") == null)
                           strMsg = new StringBuffer(bundle.getString(
                        "ERROR_ID_LOST_CMS_SHORT")).toString();
                        else
                        {
                           strMsg = (String) errorProps.getProperty("-2105")+"_SHORT";
                          strMsg += "\nAdditional Information.";
                           String compState = "State not known";
                           switch (((Integer)errorProps.
                                                getProperty("-2101a")).intValue()) {
                             case 0 : compState = "OK";
                                      break;
                             case 1 : compState = "Starting";
                                      break;
                             case 2 : compState = "Stopping";
                                      break;
                             case 3 : compState = "Degraded";
                                      break;
                             case 4 : compState = "Failed";
                                      break;
                             case 5 : compState = "Stopped";
                                      break;
                           } // end switch CMS Component State
                           strMsg += "\n   Reporting component: "
                                 + errorProps.getProperty("-2104")
                                 + "\n   Component state: "
                                 + errorProps.getProperty("-2102")
                                 + " (" + compState + ")";
                        }
                           forward = true;
                           // The status text comes from a bundle key made by appending "_SHORT" to
                           // "-2105", so "ABC" looks up "ABC_SHORT". An empty value leaves the
                           // status line blank.
                           if(errorProps != null && errorProps.getProperty("-2105") != null
                              && !((String)errorProps.getProperty("-2105")).equals(""))
                          {
                          String errorStr = (String)errorProps.getProperty("-2105") + "_SHORT";
                        strStatus = bundle.getString(errorStr);
                        }
						      }
					   // Clears authorized and re-enables input before any error is shown. From
					   // the worker thread this reset is queued onto the event thread.
					   resetLogonDialog();

			    if (forward)
		        {
		          UIFeedbackMgr.presentSystemAlert(1, errorProps);
		    }
    		    else
    		    {
    		    JOptionPane.showMessageDialog((Component)getComponent(),
    		         strMsg,strDlg,JOptionPane.ERROR_MESSAGE);
    		    // In the license case the status line shows the exception description instead.
    		    strStatus = pbe.getDescription();
    		    }
    		    reportStatus(strStatus);
		} catch (SecurityException se) {
			resetLogonDialog();
       		reportStatus(ResString.getString("USERID_AUTH_FAILED"));

		} catch (ConnectException ce) {
			resetLogonDialog();
        	reportStatus(ResString.getString("APPSERVER_FAILED_CONNECT"));

	        } catch (FailedOperationException foe) {
            resetLogonDialog();
            reportStatus(ResString.getString("LOGON_FAILED"));
		}

		// Runs after every outcome, success included. The Cancel button disabled on success stays
		// disabled.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				enableInput(true);
			}
		});
	}

	private void resetLogonDialog() {

		// The reset touches Swing components, so it is posted to the event thread when called from
		// the worker. On the event thread it runs at once.
		if (! SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater( new Runnable() {
				public void run() {

					_resetLogonDialog();
				}
			});
		}
		else
			_resetLogonDialog();
	}

	private void _resetLogonDialog() {

           UIFeedbackMgr.setForegroundBusy((Component)getComponent(), false, false, false);
           enableInput(true);
           tfLoginID.requestFocus();

           // Any failed attempt leaves authorized false, even if an earlier attempt in this dialog
           // succeeded.
           authorized = false;

	}


    //------------------------------------------------
    //  Method:  getModelFromComponent
    //

	/**
     * If any user input can be used to update the model
 	 * this method should be implemented to update the
 	 * controls fields in the model.
	 */
	protected PBasedModel getModelFromComponent()
    {
    	PBasedModel model = null;

		model = new PBasedModel(tfLoginID.getText(),
            		"USER");
		// processOK reads the password back as a String under "-12100".
		if ((tfPassword.getPassword()) != null)
        	model.putProperty("-12100", new String(tfPassword.getPassword()));

        //
        // If the user has selected the new user id checkbox, include
        // the pattern id as a property so that it will be picked up by
        // downstream logon logic.
        //
        if (patternUId != null && cbNewUId.isSelected())
        {
            // cbNewUId exists only when patternUId is non-null, so this order of checks is
            // required.
            model.putProperty("-12103", patternUId);
        }

        return model;
	}


    //------------------------------------------------
    //  Method:  cleanup
    //
	/**
	* Hides the dialog and releases its components.
	*/
    public void cleanup()
    {
    	PBasedModel model = null;

		if (getComponent() != null)
		{
	        setVisible(false);
			lblImage = null;
	        lblLoginID = null;
	        lblPassword = null;
	    // The listener must be removed while the field reference is still held.
	    tfLoginID.removeActionListener(this);
	        tfLoginID = null;
	    tfPassword.removeActionListener(this);
	        tfPassword = null;

			if (patternUId != null)
				cbNewUId = null;

	    	close();
	    	super.cleanup();
		}
    }


    /**
     * Only String status reports reach the status line. ResID and int reports are dropped.
     */
    public void reportStatus(ResID resID)
	{
	}

    public void reportStatus(String s)
    {
    	PBasedModel model = null;

    	this.setStatus(s);
	}

    public void reportStatus(int i)
    {
	}

	/******************************************************
	 *                                                    *
     *                   Local Methods                    *
     *                                                    *
     ******************************************************/
    private void layoutClientPane()
    {
    	PBasedModel model = null;
		JPanel panel = getClientPane();


        //
        // Create the client panel for the dialog
        //
        JPanel targetPanel = new JPanel(new BorderLayout(50, 0));
        targetPanel.setBorder(
                        BorderFactory.createTitledBorder(
                            BorderFactory.createEtchedBorder(),
							ResString.getString("TARGET"),
                            TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION,
                            BorderTitleFont,
                            Colors.borderTextForeground()));

		// The labels and the values use the same two-row grid with a 6 pixel gap, so each label
		// lines up with its value.
		JPanel targetLabelsPanel = new JPanel(new GridLayout(2, 1, 0, 6));
		targetLabelsPanel.setBorder(BorderFactory.createEmptyBorder(4, 15, 7, 5));
		targetLabelsPanel.add(new JLabel(ResString.getString("APPLICATION")));
		targetLabelsPanel.add(new JLabel(ResString.getString("SYSTEM")));

		JPanel targetFieldsPanel = new JPanel(new GridLayout(2, 1, 0, 6));
		targetFieldsPanel.setBorder(BorderFactory.createEmptyBorder(4, 5, 7, 15));
		targetFieldsPanel.add(new JLabel(ResString.getString("CNP")));
		// Shows the global property whose name is the localized "COMM_ORB_ADDR" string.
		targetFieldsPanel.add(new JLabel(CNPGlobalAppContext.getProperty(
			ResString.getString("COMM_ORB_ADDR"))));

		targetPanel.add(targetLabelsPanel, BorderLayout.WEST);
		targetPanel.add(targetFieldsPanel, BorderLayout.CENTER);

	  	//
		// Calculate the proper prefered size that allows for
		// the longest text and label to be correctly displayed.
		//
	  	// Using the hard-coded numbers above for the spacing
	  	// between the components, this code works out to roughly
	  	// the exact size it needs to be.
		//
		targetPanel.setPreferredSize(new Dimension(
			targetPanel.getMinimumSize().width,
			targetPanel.getPreferredSize().height));


        //
        // Create the credentials panel
        //
        JPanel credentialsPanel = new JPanel(new BorderLayout(25, 0));
        credentialsPanel.setBorder(
                        BorderFactory.createTitledBorder(
                            BorderFactory.createEtchedBorder(),
							ResString.getString("CREDENTIALS"),
                            TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION,
                            BorderTitleFont,
                            Colors.borderTextForeground()));


        //
        // Create the text components on the left and the fields
        // on the right for the credentials.
        //
        JPanel textFieldPanel = new JPanel(new BorderLayout(10, 0));
		JPanel authTextPanel = new JPanel(new GridLayout(2, 1));
		authTextPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		authTextPanel.add(new JLabel(ResString.getString("USERID")));
		authTextPanel.add(new JLabel(ResString.getString("PASSWORD")));

        JPanel authFieldPanel = new JPanel(new GridLayout(2, 1, 0, 10));
		authFieldPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));


		// The field is built with the length cap read when the class loaded.
		tfLoginID = new FixedLengthTextField(MAX_USERID_LENGTH);

		tfPassword = new JPasswordField();

		authFieldPanel.add(tfLoginID);
		authFieldPanel.add(tfPassword);

		textFieldPanel.add(authTextPanel, BorderLayout.WEST);
		textFieldPanel.add(authFieldPanel, BorderLayout.CENTER);

        // The checkbox exists only when appName was non-null. getModelFromComponent and cleanup
        // test patternUId before touching cbNewUId.
        if (patternUId != null)
		{
            JPanel checkboxHolder = new JPanel(new BorderLayout());
            checkboxHolder.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
		    cbNewUId = new JCheckBox(ResString.getString("LOGON_NEWUSER"), false);
		    cbNewUId.setToolTipText(ResString.getString("LOGON_NEWUSER_TIP"));
		    checkboxHolder.add(cbNewUId, BorderLayout.CENTER);
		    textFieldPanel.add(checkboxHolder, BorderLayout.SOUTH);
		}

		//
		// Create the spinning globe
		//
        JPanel spinningGlobePanel = new JPanel(new BorderLayout());
        spinningGlobePanel.setBorder(
        	BorderFactory.createEmptyBorder(0, 3, 5, 0));
		lblImage = new JLabel(new ImageIcon(
			ResImage.getImage("SPINNING_GLOBE")));
        spinningGlobePanel.add(lblImage);

		//
		// Add the text and the globe to the credentials pane
		//
		credentialsPanel.add(spinningGlobePanel, BorderLayout.WEST);
		credentialsPanel.add(textFieldPanel, BorderLayout.CENTER);

		//
	  	// Using the hard-coded numbers above for the spacing
	  	// between the components, this code works out to roughly
	  	// the exact size it needs to be.
		//
		credentialsPanel.setPreferredSize(new Dimension(
			credentialsPanel.getMinimumSize().width,
			credentialsPanel.getPreferredSize().height));


		//
		// Add the target and credentials to the pane
		//
		panel.add(targetPanel, BorderLayout.NORTH);
		panel.add(credentialsPanel, "Center");

		//
		// And based on the size of the two panes, set the
		// preferred size of this dialog.
		//
		panel.setPreferredSize(new Dimension(
			panel.getMinimumSize().width,
			panel.getPreferredSize().height));

		// size the logon dialog based on panel size
		getWindow().pack();

		// Listeners are attached only after both fields exist. Enter in either field then reaches
		// actionPerformed.
		this.tfLoginID.addActionListener(this);
		this.tfPassword.addActionListener(this);
	}


    private void enableInput(boolean enabled) {
		if (getComponent() != null)
		{
        	getButtonPanel().getButton(1).setEnabled(enabled);
			tfLoginID.setEnabled(enabled);
			tfPassword.setEnabled(enabled);
        }

	}

	static {
            String maxText = CNPGlobalAppContext.getProperty("cnp.userid.maxlength");
            if (maxText != null) {
                try {
                        int maxlength = (new Integer(maxText)).intValue();
                        if (maxlength > 0)
                           MAX_USERID_LENGTH = maxlength;
                } catch (NumberFormatException nfe) {}
            }
		bundle = KfwBundle.getBundle();
		// Runs at class load, so the font is set before any instance builds its titled borders.
		BorderTitleFont = new Font(bundle.getString("font0007"), Font.PLAIN, 12);
	}

	/**
	 * Assigned in the constructor before layoutClientPane, which reads it to decide whether to
	 * build cbNewUId.
	 */
	private String patternUId;

}
