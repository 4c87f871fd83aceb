/*
 * Abstract Swing panel for one settings page, which keeps a title, a state model and an edit
 * definition that callers set and read through plain accessors. The update hooks do nothing here,
 * and setEditAdapter is left to subclasses. The static add helper places components in a
 * GridBagLayout.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.MutablePBased;
import candle.fw.model.PBasedModel;
import candle.fw.pres.EditAdapter;
import candle.kjr.trace.Unit;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

public abstract class SettingsPanel extends javax.swing.JPanel
{
   static Unit unit = null;

   //
   // Instance variables
   //

   protected String title;

   /**
    * Both stay null until setState or setEditDef is called.
    */
   protected PBasedModel state;
   protected MutablePBased editDef;


   //
   // Methods
   //

   /**
    * Creates a new instance of SettingsPanel
    */
   public SettingsPanel()
   {
   }


   //
   // GUI methods
   //

   protected void updateComponentFromState()
   {
   }


   protected void updateStateFromComponent()
   {
   }


   /**
    * Builds the page for the editor whose edit state it shows and sets.
    */
   public abstract void setEditAdapter(EditAdapter adapter);


   //
   // Utility methods
   //
   public static void add(JPanel panel,
                          Component component,
                          GridBagLayout layout,
                          GridBagConstraints constraints,
                          int x,
                          int y,
                          int w,
                          int h)
   {
      // Overwrites the cell and span on the caller's constraints object, so any other fields keep
      // values from earlier calls.
      constraints.gridx = x;
      constraints.gridy = y;
      constraints.gridwidth = w;
      constraints.gridheight = h;
      // GridBagLayout stores a copy, so the same constraints object can be reused for the next
      // component.
      layout.setConstraints(component, constraints);

      // With a null panel only the constraints are registered, and the caller must add the
      // component itself.
      if (panel != null)
      {
         panel.add(component);
      }
   }

   //
   // Get and Set methods
   //

   public void setEditDef(MutablePBased ed)
   {
      this.editDef = ed;
   }

   public void setState(PBasedModel ed)
   {
      this.state = ed;
   }

   public void setTitle(String title)
   {
      this.title = title;
   }

   public PBasedModel getState()
   {
      return (this.state);
   }

   public String getTitle()
   {
      return (this.title);
   }

   public MutablePBased getEditDef()
   {
      return (this.editDef);
   }

}
