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
import javax.swing.JPanel;

/**
 ** Handler to populate components of the <CODE>KFWc0092d</CODE> panel
 ** as part of the <CODE>Add/Edit Query Constraints Dialog</CODE>
 */
public class QueryConstraintsPanelHandler extends CPanelBaseHandler
                                          implements    KfwIds {

   private static Unit unit = null;

   private CPanel cPanel = null;

   private Bundle bundle;
   private JPanel basePane;
   private FixedLengthTextField name;
   private FixedLengthTextField value;
   private PBasedPanelDataPool thePool;

   // dialog field identifiers used by setFocus()
   public static final int NAME_FIELD = 0;
   public static final int VALUE_FIELD = 1;

   /**
    ** No-argument constructor
    */
   public QueryConstraintsPanelHandler()
   {

      // assign the bundle
      bundle = KfwBundle.getBundle();

   }

   /**
    ** This method is implemented and called by the framework. It
    ** delegates call to <CODE>super.afterPanelBuilt()</CODE>.
    */
   public void afterPanelBuilt()
   {

      super.afterPanelBuilt();

      cPanel = tPanel();

      // assign name field.
      name = (FixedLengthTextField) cPanel.getComponent("Name");
      // Name and value are each limited to 32 characters.
      name.setMaxLength(32);

      // assign value field.
      value = (FixedLengthTextField) cPanel.getComponent("Value");
      value.setMaxLength(32);

   }

   /**
    ** This method is implemented and called by the framework. It
    ** delegates <CODE>super.setData(Object)</CODE>.
    */
   public void setData(Object data)
   {

      if (data instanceof PBasedPanelDataPool)
      {

         thePool = (PBasedPanelDataPool) data;

         super.setData(data);

      }

   }

   /**
    ** Method used by the dialog to set the focus to an appropriate component
    */
   public void setFocus(int fieldToFocus) {

      JComponent focusComponent = null;

      // Any other id leaves focus where it is.
      switch(fieldToFocus) {
         case NAME_FIELD:
            focusComponent = name;
            break;
         case VALUE_FIELD:
            focusComponent = value;
            break;
      }

      if (focusComponent != null) {
         focusComponent.requestFocus();
      }

   }

   /**
    ** This method is implemented and called by the framework. It
    ** delegates call to <CODE>super.getData()</CODE>.
    */
   public void getData()
   {

      // Nothing is added here. The Name and Value entries the dialog's caller reads from the pool
      // come through super.getData.
      super.getData();

   }

   /**
    ** Performs all clean up operations for this components and all of it's
    ** subcomponents.
    */
   public void cleanup()
   {

      super.cleanup();

      if (basePane != null)
      {

         basePane.removeAll();
         basePane = null;

      }

      // cPanel is null if afterPanelBuilt never ran.
      if (cPanel != null)
      {

         cPanel.cleanup();
         cPanel = null;

      }

      bundle = null;
      thePool = null;
      name = null;
      value = null;

   }

}
