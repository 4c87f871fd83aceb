/*
 * Modal dialog for a global sound option, shown through the "KFWc0211" panel, which is bound to
 * the given data pool. When the pool has no initial "-10600" value, the constructor requests a
 * sound for "*" and disables three of the four scope radio buttons. Typing in the name field and
 * clicking a radio button both run syncButtons. It enables the enable and play controls and
 * buttons 1 and 4 only for a valid file name, and marks the dialog dirty when a scope is also
 * chosen. Apply asks for confirmation before it calls the panel's getData, and OK applies and then
 * closes.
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

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class GlobalSoundOptionsDialog extends DialogAdapter
{
    private static Unit unit = null;

   public GlobalSoundOptionsDialog(Container frame, PBasedPanelDataPool thePool)
   {
      super(frame, true, 15, true);

      bundle = KfwBundle.getBundle();
      this.frame = frame;
      this.thePool = thePool;


      setTitle(bundle.getString("KFWz002001") + " - " + bundle.getString("KFWz002002"));
      setResizable(true);

      setStatus(bundle.getString("KFWz002009"));

      // Opened from the menu rather than from the sounds of a situation, it has no sounds, state
      // or application of a situation: it sets the sound of all situations, among the global sounds.
      boolean fromMenu = thePool.getInitialValue("-10600") == null;
      if (fromMenu)
         thePool.setInitialValue("-10600", SituationPropertiesDialog.requestSituationSound("*", null));

      // This loads the panel and fills the control fields, so it must come before the setEnabled
      // calls below and registerComponentListeners, which use those fields.
      GlobalSoundOptionsPanel = loadGlobalSoundOptionsPanel();
      if (GlobalSoundOptionsPanel != null)
         getClientPane().add(GlobalSoundOptionsPanel, BorderLayout.CENTER);
      if (fromMenu) {
         allSitApp.setEnabled(false);
         allSitState.setEnabled(false);
         allSitStateApp.setEnabled(false);
      }


      registerComponentListeners();

      // Center the dialog on the screen
      Dimension d = dialog.getToolkit().getScreenSize();
      // The window is packed before its size is read, so the centering uses the final size; for a
      // 1920-pixel-wide screen and a 400-pixel window, x is (1920-400)/2 = 760.
      getWindow().pack();
      dialog.setLocation((d.width - getWindow().getSize().width) / 2,
                         (d.height - getWindow().getSize().height) / 2);

      // Buttons 1 and 4 stay disabled until syncButtons finds a valid name and a chosen scope.
      buttonPanel.setEnabled(1, false);
      buttonPanel.setEnabled(4, false);
   }

   public void registerComponentListeners()
   {

      if (name != null)
      {
         myKeyListener = new MyKeyListener();
         name.addKeyListener(myKeyListener);
      }
   }

   public void deregisterComponentListeners()
   {

      if (name != null)
      {
         name.removeKeyListener(myKeyListener);
         myKeyListener = null;
      }
   }

   /**
    * A null event means a radio button was clicked; a document event means the name was edited. If
    * the text cannot be read, the empty string is validated instead. isDirty is never cleared
    * here; only a confirmed apply clears it.
    */
   public void syncButtons(DocumentEvent e)
   {

      String nameFile = "";
      try
      {
         nameFile = name.getDocument().getText(0, name.getDocument().getLength());
      }
      catch (Exception exp)
      {
         ;
      }
      boolean validFile = SoundRecordHelper.validateFileName(nameFile);
      enable.setEnabled(validFile);
      play.setEnabled(validFile);
      // The radio buttons are read here, on edits to the name and on changes to a radio button.
      boolean checked = (allSit.isSelected() || allSitState.isSelected() || allSitApp.isSelected() || allSitStateApp.isSelected());
      buttonPanel.setEnabled(1, (validFile && checked));
      buttonPanel.setEnabled(4, (validFile && checked));
      // Focus moves to button 1 only after a radio click, so typing in the name field is not
      // interrupted.
      if (e == null && buttonPanel.getButton(1).isEnabled()) buttonPanel.getButton(1).requestFocus();
      if (validFile && checked) isDirty = true;
   }

   /**
    * The dialog closes even when the confirmation is declined, and the unapplied changes are then
    * dropped.
    */
   public void editOK(EditEvent e)
   {

      editApply(e);
      editCancel(e);
   }

   public void editApply(EditEvent e)
   {

      // With nothing changed, apply does nothing. If the user answers no, isDirty stays true, so a
      // later apply asks again. The busy flag is cleared after either answer.
      if (isDirty)
      {
         UIFeedbackMgr.setForegroundBusy((Component) getComponent(), true);
         if (JOptionPane.showConfirmDialog(frame, bundle.getString("KFWz002004"), bundle.getString("KFWz002003"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
         {
            GlobalSoundOptionsPanel.getData();
            isDirty = false;
         }
         UIFeedbackMgr.setForegroundBusy((Component) getComponent(), false);
      }
   }

   public void editCancel(EditEvent e)
   {

      end();
      close();
   }

   public void editHelp(EditEvent e)
   {

      // load help topic
      HelpManager.loadTopic("kfw.dialog.sitsoundglobal", null);
   }

   /**
    * The base class is cleaned up first, then the panel, and then every reference is dropped.
    */
   public void cleanup()
   {
      super.cleanup();

      if (GlobalSoundOptionsPanel != null)
      {
         GlobalSoundOptionsPanel.cleanup();
      }

      GlobalSoundOptionsPanel = null;
      thePool = null;
      bundle = null;
      frame = null;
      name = null;
      play = null;
      enable = null;
      allSit = null;
      allSitState = null;
      allSitApp = null;
      allSitStateApp = null;
   }

   private CPanel loadGlobalSoundOptionsPanel()
   {

      GlobalSoundOptionsPanel = KfwBundle.getBundle().getPanel("KFWc0211", false);
      if (GlobalSoundOptionsPanel != null)
         GlobalSoundOptionsPanel.setData(thePool);

      name = (JTextField) GlobalSoundOptionsPanel.getComponent("Global_Name");
      play = (JButton) GlobalSoundOptionsPanel.getComponent("Global_Play");
      enable = (JCheckBox) GlobalSoundOptionsPanel.getComponent("Global_Enable");
      allSit = (JRadioButton) GlobalSoundOptionsPanel.getComponent("ALL_SIT");
      allSitState = (JRadioButton) GlobalSoundOptionsPanel.getComponent("ALL_SIT_STATE");
      allSitApp = (JRadioButton) GlobalSoundOptionsPanel.getComponent("ALL_SIT_APP");
      allSitStateApp = (JRadioButton) GlobalSoundOptionsPanel.getComponent("ALL_SIT_STATE_APP");

      // One listener serves all four radio buttons and passes null, so syncButtons can tell a
      // click from an edit.
      ActionListener radioListener = new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            GlobalSoundOptionsDialog.this.syncButtons(null);
         }
      };
      allSit.addActionListener(radioListener);
      allSitState.addActionListener(radioListener);
      allSitApp.addActionListener(radioListener);
      allSitStateApp.addActionListener(radioListener);

      name.getDocument().addDocumentListener(new DocumentListener()
      {
         public void insertUpdate(DocumentEvent e)
         {
            GlobalSoundOptionsDialog.this.syncButtons(e);
         }

         // Attribute changes do not alter the text, so they need no check.
         public void changedUpdate(DocumentEvent e)
         { }

         public void removeUpdate(DocumentEvent e)
         {
            GlobalSoundOptionsDialog.this.syncButtons(e);
         }
      });

      return GlobalSoundOptionsPanel;
   }

   private CPanel GlobalSoundOptionsPanel;
   private PBasedPanelDataPool thePool;
   private Container frame;
   private Bundle bundle = null;
   private JTextField name = null;
   private JButton play = null;
   private JCheckBox enable = null;
   private boolean isDirty = false;
   private JRadioButton allSit = null;
   private JRadioButton allSitState = null;
   private JRadioButton allSitApp = null;
   private JRadioButton allSitStateApp = null;
   private MyKeyListener myKeyListener = null;

   // Swallows the Enter key in the name field
   private class MyKeyListener extends KeyAdapter
   {
      /**
       * Enter is consumed so that later key handling does not act on it.
       */
      public void keyPressed(KeyEvent e)
      {
         switch (e.getKeyCode())
         {
            case KeyEvent.VK_ENTER:
            {
               e.consume();
               break;
            }
            default:
               break;
         }
      }
   }


}
