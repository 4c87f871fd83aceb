package candle.fw.pres.dialogs;

import candle.fw.resources.KfwBundle;
import candle.fw.resources.TerminalBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.util.Colors;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/** 
 * TerminalZoomConfig: Configuration panel for userId and password 
 */

public class TerminalZoomConfigPanel extends JPanel 
   implements ActionListener,
      FocusListener,
      TerminalConfigPanel.TerminalConfigPanelSupplier
{
   static Unit unit = null;

                              //get the resources for this panel
   private static final Bundle resBundle = TerminalBundle.getBundle();
   private static final Bundle kfwBundle = KfwBundle.getBundle();
   
   private static final Font   BorderTitleFont =
      new Font(kfwBundle.getString("font0007"), Font.PLAIN, 12);

   /**
    * Constructor
    * @param theUserId the userId to start dialog with
    * @param thePassword the password to start dialog with
    */

   public TerminalZoomConfigPanel(
         String theUserId,
         char[] thePassword)
   {         
      // The password array is kept by reference, not copied, until updateStateFromComponent
      // replaces it.
      super();
      userId = theUserId;
      password = thePassword;
       
      // Do the initialization
      init();
   }

   /**
    * Loads the panel
    */ 
    
   public void init()
   {
      setLayout(new BorderLayout());
      // Field widths in columns: 9 for the user id, 14 for each password field.
      userIdField = new JTextField(9);
      passwordField = new JPasswordField(14);
      confirmPasswordField = new JPasswordField(14);

      JPanel infoPanel = new JPanel(new GridBagLayout());
      infoPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(
               BorderFactory.createEtchedBorder(),
               resBundle.getString("TRM029"), TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION, BorderTitleFont, Colors.borderTextForeground()), BorderFactory.createEmptyBorder(2, 4, 2, 4)));
      
      // One constraints object is reused: column 0 holds right-aligned labels, column 1
      // left-aligned fields, rows 0 to 2, with a 4-pixel gap above rows 1 and 2.
      GridBagConstraints constraints = new GridBagConstraints();
      constraints.gridwidth = 1;
      constraints.gridheight = 1;       
      constraints.ipadx = 0;      
      constraints.ipady = 0;
      constraints.fill = GridBagConstraints.NONE;
      constraints.weightx = 0.5;
      constraints.weighty = 0.0;
      constraints.insets.bottom = 0;
      constraints.insets.left = 0;
      constraints.gridx = 0;      
      constraints.anchor = GridBagConstraints.EAST;
      // 2-pixel gap between each label and its field.
      constraints.insets.right = 2;
      constraints.gridy = 0;      
      constraints.insets.top = 0;
      

      infoPanel.add(new JLabel(resBundle.getString("TRM030")), constraints);
      constraints.gridy = 1;
      constraints.insets.top = 4;
      infoPanel.add(new JLabel(resBundle.getString("TRM031")), constraints);   
      constraints.gridy = 2;
      constraints.insets.top = 4;
      infoPanel.add(new JLabel(resBundle.getString("TRM032")), constraints);   
      
      constraints.gridx = 1;
      constraints.insets.right = 0;
      constraints.anchor = GridBagConstraints.WEST;
      
      constraints.gridy = 0;
      constraints.insets.top = 0;
      infoPanel.add(userIdField, constraints);
      constraints.gridy = 1;
      constraints.insets.top = 4;
      infoPanel.add(passwordField, constraints);
      constraints.gridy = 2;
      constraints.insets.top = 4;
      infoPanel.add(confirmPasswordField, constraints);   
      
      // The FlowLayout wrapper at WEST keeps the grid at its preferred size instead of stretching
      // it.
      JPanel anchorPanel = new JPanel(new FlowLayout());
      anchorPanel.add(infoPanel);
      add(anchorPanel, BorderLayout.WEST);

      if (userId != null)
         userIdField.setText(userId);
   
      // Both password fields start with the same text, so an untouched dialog passes validation.
      if (password != null)
      {
         String sPassword = new String(password);
         passwordField.setText(sPassword);
         confirmPasswordField.setText(sPassword);
         sPassword = null;
      }

   }
   
   /**     
    * called to validate fields before OK action is performed     
    *      
    * @return boolean true if valid, false if not
    */

   public boolean validateFields()
   {       
      // The user id is checked first; the password check runs only if that passes.
      boolean ok = true;
   
      ok = validateUserId();
      
      if (ok)
      {
         ok = validatePassword();
      }
      
      return ok;

   }   

   /**     
    * called to validate the userId before OK action is performed     
    *      
    * @return boolean true if valid, false if not
    */

   private boolean validateUserId()
   {       
      boolean ok = true;

      String userIdCfm = userIdField.getText();

      // Any space fails; an empty user id passes.
      if (userIdCfm != null)
      {
                   //userid cannot contain spaces
         if (userIdCfm.indexOf(' ') >= 0)
            ok = false;
      }

      return ok;        
   }

   /**     
    * called to validate passwords before OK action is performed     
    *      
    * @return boolean true if valid, false if not
    */

   private boolean validatePassword()
   {       
      boolean ok = true;

      // The password must equal its confirmation character for character; two empty fields match.
      char[] passwordCfm = passwordField.getPassword();
      char[] confirmPasswordCfm = confirmPasswordField.getPassword();

      if (passwordCfm != null)
      {            
         if (confirmPasswordCfm == null)
         {
            ok = false;
         }

         else
         {
            ok = isPasswordMatch(passwordCfm, confirmPasswordCfm);
         }
      }

      return ok;        
   }
   
   /*
    * true if password and confirmPassword are both null, or are non-null and same length and all have the same characters
    *
    * @param password password to compare
    * @param confirmPassword confirm password to compare
    * @return true if they match
    */
   private static boolean isPasswordMatch(
         char[] password,
         char[] confirmPassword)
   {
      Function trace = null;
      boolean ok = true;
      
      // Lengths are compared first. The loop does not stop at a mismatch, so every differing index
      // is visited; for example "abc" against "abd" is false at index 2.
      if ((password != null) && (confirmPassword != null))
      {
         if (password.length == confirmPassword.length)
         {
            for (int  i = 0; i < password.length; i++)
            {
               if (password[i] != confirmPassword[i])
               {
                  ok = false;
                  trace.print("passwords are different at character " + i);
               }
            }           
         }
         else
         {
            ok = false;
            trace.print("password and confirmPassword are different length");
         }  
      }
      else if ((password == null) && (confirmPassword == null))
      {
         ok = true;
         trace.print("both password and confirmPassword are null");
      }
      else
      {
         ok = false;
         trace.print("password: >" + password + "< " + " confirmPassword: >" + confirmPassword + "<");
      }
      
      return ok;
   }

   /**     
    * fetches the new userId    
    */

   public String getUserId()
   {
      // Returns the value last accepted by updateStateFromComponent, or the constructor value;
      // unsaved field edits are not reflected.
      return userId;
   }    

   /**     
    * fetches the new password     
    */

   public char[] getPassword()
   { 
      return password;
   }
   
   /**     
    * fetches the isDirty flag 
    * @return true if the panel is dirty, false if not
    */

   public boolean isDirty()
   {
      // Set once a changed user id or password is accepted; nothing here clears it.
      return isDirty;
   } 

	public void actionPerformed(ActionEvent event)
   {
      // do nothing      
   }
   
   public void focusGained(FocusEvent event)
   {
      // do nothing
   }  
   
   public void focusLost(FocusEvent event)
   {
      // Losing focus commits the field contents through the same validation path.
      updateStateFromComponent();  // make sure information in window is synced
   }
   
  /**
    * Called to update the state object from adapter component.
    */
   public void updateStateFromComponent()
   {
      Function trace = null;
      
      try
      {
         // Nothing is taken from the fields unless both checks pass; invalid input leaves the
         // previous values and the dirty flag as they were.
         if (validateFields())
         {
            String newUserId = userIdField.getText();
            if (newUserId != null)
            {
               trace.print("comparing newUserId >" + newUserId + "< to userId >" + userId + "<");
               // Dirty only on a real change; retyping the same id keeps isDirty false.
               if (!newUserId.equals(userId))
               {
                  userId = newUserId;
                  isDirty = true;
               }
            }
            else
            {
               trace.print("userIdField returned null string");
            }
            
            char[] newPassword = passwordField.getPassword();
            trace.print("comparing newPassword >" + newPassword + "< to password >" + password + "<");
            // Compared by content, so a fresh array from getPassword holding the same characters
            // is not a change.
            if (!isPasswordMatch(newPassword, password))
            {
               password = newPassword;
               isDirty = true;
            }
         }
      }
      
      catch (Exception e)
      {
         // Any exception ends here and is not passed on to the focus event.
         trace.print(e, true);
      }
   }

   /**
    * Afterwards the fields are null; init must run again before any validate or update call.
    */
   public void cleanup()
   {
      userIdField = null;
      passwordField = null;
      confirmPasswordField = null;
      userId = null;
      password = null;
   }

   private JTextField    userIdField     = null;
   private JPasswordField passwordField  = null;
   private JPasswordField confirmPasswordField = null;
   private String           userId         = null;
   private char[]               password = null;
   private boolean isDirty          = false;
   
}  // end TerminalZoomConfigPanel
