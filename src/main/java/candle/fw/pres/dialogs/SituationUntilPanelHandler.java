/*
 * Drives the until panel's widgets: a checkbox paired with a situation combo box, and a checkbox
 * paired with a duration spinner. afterPanelBuilt looks up the named components, sets the
 * spinner's limits, disables the combo and spinner, and registers itself for their events. setData
 * then fills the combo and sets enablement from a pool's initial values, and getData writes the
 * combo choice back into the pool. Every checkbox, combo or spinner change updates the paired
 * control's enablement where needed and notifies the registered SituationDataChangeListener
 * objects with the pool; this is how the owning adapter learns of edits.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.PBasedPanelDataPool;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.panel.CPanelDialog;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.DurationSpinner;
import candle.kjr.swing.SpinEvent;
import candle.kjr.swing.SpinListener;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.Array;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.event.EventListenerList;

/**
 * This is a custom handler class for the situation "Until" panel
 **/
public class SituationUntilPanelHandler extends CPanelBaseHandler
   implements KfwIds, ActionListener, ItemListener, SpinListener, SituationDataChangeNotifier
{
   static private Unit unit = null;

   /**
    * Pool keys; the editing adapter reads and writes the same literal strings.
    */
   public static final String SIT_CHECKBOX        = "SIT_UNTIL_SIT_CHECKBOX";
   public static final String SIT_SELECTED_SIT    = "SIT_UNTIL_SELECTED_SIT";
   public static final String SIT_VALID_SITS      = "SIT_UNTIL_VALID_SITS";
   public static final String TIME_CHECKBOX       = "SIT_UNTIL_TIME_CHECKBOX";
   public static final String TIME_INTERVAL       = "SIT_UNTIL_EXPIRE_DURATION";


   /**
    * Lower bound for the spinner; the default below is 30 times this bound, 900.
    */
   private static final int MIN_DURATION          = 30;
   private static final int DFLT_DURATION         = MIN_DURATION * 30; // 15 minutes

//- private global variables
   private CPanel cPanel = null;
   private Bundle bundle = KfwBundle.getBundle();

   /** resource references*/
   private JPanel         sitUntilBasePane;
   private JCheckBox      sitIsTrueCheckbox;
   private JCheckBox      intervalExpiresCheckbox;
   private JComboBox      situationCombo;
   private DurationSpinner resetIntervalDuration;

   /** listeners */
   private EventListenerList listenerList = new EventListenerList();

   /** private global variables */
   private PBasedPanelDataPool thePool;

   /** visual editor methods */
   public SituationUntilPanelHandler() {
      super();
   }


   public void beforePanelBuilt(CPanelDialog cPanelDialog) {
      super.beforePanelBuilt(cPanelDialog);
   }

   public void afterPanelBuilt() {
      super.afterPanelBuilt();
      cPanel  = tPanel();
      sitUntilBasePane        = (JPanel)cPanel.getComponent("SIT_UNTIL_BASE_PANE");
      sitIsTrueCheckbox       = (JCheckBox)cPanel.getComponent("SIT_CHECKBOX");
      intervalExpiresCheckbox = (JCheckBox)cPanel.getComponent("TIME_CHECKBOX");
      situationCombo          = (JComboBox)cPanel.getComponent("SIT_COMBO");
      resetIntervalDuration   = (DurationSpinner)(Object)cPanel.getComponent("EXPIRE_DURATION");

      resetIntervalDuration.setMinDuration(MIN_DURATION);
      resetIntervalDuration.setDuration(DFLT_DURATION);

      // Both controls start unchecked and disabled; setData and the checkbox handling enable them
      // later.
      sitIsTrueCheckbox.setSelected(false);
      situationCombo.setEnabled(false);
      situationCombo.addItemListener(this);
      sitIsTrueCheckbox.addActionListener(this);

      intervalExpiresCheckbox.setSelected(false);
      resetIntervalDuration.setEnabled(false);
      intervalExpiresCheckbox.addActionListener(this);
      resetIntervalDuration.addSpinListener(this);
   }

   /** custom methods used by the panel */
   public void setData(Object object) {
      // Any other object type is ignored and leaves thePool unchanged.
      if (object instanceof PBasedPanelDataPool) {
         thePool = (PBasedPanelDataPool)object;
         super.setData(object);
         Boolean        sitBool   = (Boolean)thePool.getInitialValue(SIT_CHECKBOX);
         Boolean        timeBool  = (Boolean)thePool.getInitialValue(TIME_CHECKBOX);
         Array      sitNames  = (Array)thePool.getInitialValue(SIT_VALID_SITS);
         String         selectedSit = (String)thePool.getInitialValue(SIT_SELECTED_SIT);

         // Names are appended to whatever the combo already holds; the stored choice is selected
         // only when a name list was given.
         if (sitNames!=null) {
            Enumeration sits = sitNames.elements();
            while (sits.hasMoreElements()) {
                situationCombo.addItem(sits.nextElement());
            }
            if (selectedSit!=null) situationCombo.setSelectedItem(selectedSit);
         }
         // A null flag leaves that control's enablement as afterPanelBuilt set it.
         if (sitBool!=null)  situationCombo.setEnabled(sitBool.booleanValue());
         if (timeBool!=null) resetIntervalDuration.setEnabled(timeBool.booleanValue());
      }
   }
   public void getData() {
      super.getData();
      // The combo choice is written only while its checkbox is selected, so an unchecked box
      // leaves the pool's earlier selection in place.
      if (sitIsTrueCheckbox.isSelected()) thePool.setCurrentValue(SIT_SELECTED_SIT, situationCombo.getSelectedItem());
   }
   public void itemStateChanged(ItemEvent e) {
      fireSituationDataChanged();
   }
   /**
    * Both in-progress and final spinner events notify listeners; the underflow, overflow and start
    * events do nothing.
    */
   public void spinnerEnded(SpinEvent e) {
      fireSituationDataChanged();
   }
   public void spinnerChanged(SpinEvent e) {
      fireSituationDataChanged();
   }
   public void spinnerUnderFlow(SpinEvent spinEvent){}
   public void spinnerOverFlow(SpinEvent spinEvent){}
   public void spinnerStarted(SpinEvent spinEvent){}
   public void actionPerformed(ActionEvent anEvent) {
      // Only the two checkboxes register this action listener, so the cast holds; each paired
      // control is enabled exactly when its box is checked.
      JCheckBox selectedItem = (JCheckBox)anEvent.getSource();

      if (selectedItem == sitIsTrueCheckbox) situationCombo.setEnabled(selectedItem.isSelected());
      else if (selectedItem == intervalExpiresCheckbox) resetIntervalDuration.setEnabled(selectedItem.isSelected());
      fireSituationDataChanged();
   }


   public void cleanup() {
      super.cleanup();
      situationCombo.removeItemListener(this);
      sitIsTrueCheckbox.removeActionListener(this);
      intervalExpiresCheckbox.removeActionListener(this);
      resetIntervalDuration.removeSpinListener(this);
      // After this, listeners must not be added, removed or fired, since the list is gone.
      listenerList = null;
   }

   public void addSituationDataChangeListener(SituationDataChangeListener sdcl) {
            // The listener interface is loaded once by name and cached in a static field; that
            // Class object is the key under which listeners are stored.
            listenerList.add(situationDataChangeListenerClass==null?
    (situationDataChangeListenerClass=loadClass("candle.fw.pres.dialogs.SituationDataChangeListener")):situationDataChangeListenerClass
    ,sdcl);
   }
   public void removeSituationDataChangeListener(SituationDataChangeListener sdcl) {
            listenerList.remove(situationDataChangeListenerClass==null?
    (situationDataChangeListenerClass=loadClass("candle.fw.pres.dialogs.SituationDataChangeListener")):situationDataChangeListenerClass
    ,sdcl);
   }

   protected void fireSituationDataChanged() {
      // The event carries the shared pool itself.
      SituationDataChangedEvent sdce = new SituationDataChangedEvent(thePool);
      // Guaranteed to return a non-null array
      Object[] listeners = listenerList.getListenerList();

      // Process the listeners last to first, notifying
      // those that are interested in this event
      for (int i = listeners.length - 2; i >= 0; i -=2) {
         // The array holds class/listener pairs, so stepping back by two from the last pair visits
         // listeners newest first; three listeners give length 6 and indexes 4, 2, 0.
         if (listeners[i] ==
            (situationDataChangeListenerClass==null?
    (situationDataChangeListenerClass=loadClass("candle.fw.pres.dialogs.SituationDataChangeListener")):situationDataChangeListenerClass
    )) {
            // An exception from one listener is swallowed, so the rest are still notified.
            try { ((SituationDataChangeListener)listeners[i+1]).situationDataChanged(sdce);
            } catch (Exception e) {
            }
         }
      }
   }

        /**
         * Filled on first use by add, remove or fire and shared by all instances.
         */
        static Class situationDataChangeListenerClass;

static Class  loadClass(String className) {
 try {
  return Class.forName(className);
   } catch( ClassNotFoundException e ) {
    // Rethrows the checked ClassNotFoundException as an unchecked error, so callers need no throws
    // clause.
    throw new NoClassDefFoundError( e.getMessage() );
    }
} // of loadClass

} // of SituationUntilPanelHandler
