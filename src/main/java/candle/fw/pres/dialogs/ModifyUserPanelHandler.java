/*
 * Panel handler for the modify-user form: once the framework has built the panel, it looks up the
 * base pane, the user id label and the two text fields, and caps their lengths. setData keeps the
 * data pool it is given, setFocus moves keyboard focus to a field chosen by id, and cleanup
 * releases the panel and every component reference.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.PBasedPanelDataPool;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.FixedLengthTextField;
import candle.kjr.trace.Unit;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ModifyUserPanelHandler extends CPanelBaseHandler implements KfwIds
{
   private static Unit unit = null;

   /**
    * Field ids accepted by setFocus; any other value leaves focus where it is.
    */
   public static final int USERNAME_FIELD = 0;
   public static final int USERDESCRIPTION_FIELD = 1;

   private CPanel          cPanel = null;
   private Bundle          bundle;
   private JPanel          basePane;

   private JLabel          userID;
   private FixedLengthTextField     userName;
   private FixedLengthTextField     userDescription;

   private PBasedPanelDataPool thePool; 

   public ModifyUserPanelHandler()
   {
     unit = null;
     bundle = KfwBundle.getBundle();
   }


   public void afterPanelBuilt()
   {
      unit = null;

      // The superclass hook runs first, so the panel returned by tPanel() is available to the
      // component lookups below.
      super.afterPanelBuilt();

      cPanel = tPanel();

      // Each lookup is cast to a concrete type, so a component registered under one of these ids
      // with a different type throws ClassCastException here.
      basePane = (JPanel)cPanel.getComponent("MODIFY_USER_PANE");
      userID = (JLabel)cPanel.getComponent("MODIFY_USER_ID");
      userName = (FixedLengthTextField)cPanel.getComponent("MODIFY_USER_NAME");
      // The name is limited to 32 characters and the description to 64.
      userName.setMaxLength(32);

      userDescription = (FixedLengthTextField)cPanel.getComponent("MODIFY_USER_DESCRIPTION");
      userDescription.setMaxLength(64);
      userDescription.setAutoscrolls(true);
   }

   public void setData(Object obj)
   {
      unit = null;
      // Only a PBasedPanelDataPool is kept and passed to the superclass; any other object,
      // including null, is silently ignored.
      if (obj instanceof PBasedPanelDataPool)
      {
         thePool = (PBasedPanelDataPool)obj;
         super.setData(obj);
      }

   }



   public void setFocus(int fieldId)
   {
      JComponent toFocus = null;

      switch (fieldId)
      {
      case USERNAME_FIELD:
         toFocus = userName;
         break;
      case USERDESCRIPTION_FIELD:
         toFocus = userDescription;
         break;
      default:
         break;
      }

      // An unknown field id leaves toFocus null, so nothing is focused.
      if (toFocus != null)
         toFocus.requestFocus();
   }

   public void getData()
   {
      unit = null;
      super.getData();
   }

   public void cleanup()
   {
      unit = null;
     super.cleanup();

     // The null checks and the resets to null make a second cleanup call do nothing beyond the
     // superclass cleanup.
     if ( basePane != null )
     {
       basePane.removeAll();
       basePane = null;
     }

     if ( cPanel != null )
     {
       cPanel.cleanup();
       cPanel = null;
     }

     bundle = null;

     thePool = null;

     userID = null;
     userName = null;
     userDescription = null;
    }


}
