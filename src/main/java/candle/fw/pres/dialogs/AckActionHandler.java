/*
 * Supplies the acknowledge action for events: it overlays a glyph on the action's icon, decides
 * whether the action is enabled, and on execution opens an acknowledge dialog. isEnabled finds the
 * event's delta status through a chain of fallbacks and disables the action for certain statuses
 * or for expanded child rows. execute resolves a model from the target and, for a flyover row,
 * copies the row's event fields into that model. It then hands the model and the user's
 * acknowledge permission to the dialog.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.UserManager;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.ActionHandlerAdapter;
import candle.fw.pres.EventFlyoverRow;
import candle.fw.resources.KfwBundle;
import candle.kjr.swing.AugmentedImageIcon;
import candle.kjr.trace.Unit;

import java.awt.Container;
import java.awt.Image;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class AckActionHandler extends ActionHandlerAdapter
{
   static Unit unit = null;

   public AckActionHandler()
   {
   }

   /**
    * Keeps the action's current image and adds the bundle image as a glyph at offset 0,0; the cast
    * requires the existing icon to be an ImageIcon.
    */
   public ActionAdapter adjustAction(Hashtable attributes, Object target,
                                     Object[] data, ActionAdapter action)
   {
      Unit U = null;

      Image img = KfwBundle.getBundle().getImage("KFW0089");

      Icon  ico = action.getIcon();
      AugmentedImageIcon aug_ico = new AugmentedImageIcon(((ImageIcon)ico).getImage());

      aug_ico.setGlyph(AugmentedImageIcon.createGlyph(img, 0, 0));

      action.setIcon(aug_ico);

      return(action);
   }

   public boolean isEnabled(Hashtable attributes, Object target, Object[] data)
   {
      Unit U     = null;
      boolean    ret       = true;
      String     deltaStat = null;
      String     eventType = null;

      //
      // Obtain the delta status of the event
      //
      if (target instanceof EventFlyoverRow)
         deltaStat = (String)((EventFlyoverRow)target).getProperty("-16506");
      else
         deltaStat = (String)attributes.get("-16506");

      // The lookup falls back step by step: a flyover row's property or the attribute table first,
      // then the target's own property, then the nested status object.
      if (deltaStat == null && target instanceof PBased)
         deltaStat = (String)((PBased)target).getProperty("-16506");

      if (deltaStat == null && target instanceof PBasedModel)
      {
         // A model target keeps its status as a nested PBased object, and the delta status is read
         // from that object.
         PBased status = (PBased)((PBased)target).getProperty("-1029");
         if (status != null)
            deltaStat = (String)status.getProperty("ISITSTSH.DELTASTAT");
      }

      if (deltaStat != null
          && (deltaStat.equals("P") || deltaStat.equals("X")
              || deltaStat.equals("N") || deltaStat.equals("D")))
      {
         // Disable
         ret = false;
      }

      //
      // Obtain if this is an expanded child
      //
      String expand_id_val = (String)attributes.get("EVENTCONSOLE_EXPANDPARENT");
      // A present but empty expand-parent value counts as no parent, so only a non-empty id
      // disables the action.
      if (expand_id_val != null)
      {
         if (!(expand_id_val.equals("")))
         {
            // Disable
            ret = false;
         }
      }
      

      return ret;
   }

   public void execute(Hashtable attributes, Object target, Object[] data)
   {
      Unit U = null;
      PBasedModel model = null;
      // The permission is not checked against execution here; its result is only passed on to the
      // dialog.
      boolean isAck = UserManager.getCurrentUser().isPermitted("KFW/EVENT/*/ACKNOWLEDGE");
      if (target instanceof PBasedModel)
         model = (PBasedModel)target;
      else if (target instanceof EventFlyoverRow)
      {
         EventFlyoverRow efRow = (EventFlyoverRow) target;
         // When the flyover row holds a model, the row's situation name, nodes, atomize value,
         // delta status, type and timestamps are copied into it under the ISITSTSH keys. If the
         // target is neither kind, or the row holds no model, model stays null when it reaches the
         // dialog.
         Object obj = efRow.getProperty("-13029");
         if( obj instanceof PBasedModel )
         {
            model = (PBasedModel) obj;
            String val = (String)efRow.getProperty("-1020");
            String atomize = (String)efRow.getProperty("-16503");
            String deltaStat = (String)efRow.getProperty("-16506");
            String node = (String)efRow.getProperty("ISITSTSH.NODE");
            String origin = (String)efRow.getProperty("ISITSTSH.ORIGINNODE");
            Number type = (Number)efRow.getProperty("ISITSTSH.TYPE");
            String gtstmp = (String)efRow.getProperty("ISITSTSH.GBLTMSTMP");
            String ltstmp = (String)efRow.getProperty("ISITSTSH.LCLTMSTMP");
            model.putProperty("ISITSTSH.SITNAME", val);
            model.putProperty("ISITSTSH.NODE", node);
            model.putProperty("ISITSTSH.ORIGINNODE", origin);
            model.putProperty("ISITSTSH.ATOMIZE", atomize);
            model.putProperty("ISITSTSH.DELTASTAT", deltaStat);
            model.putProperty("ISITSTSH.TYPE", type);
            model.putProperty("ISITSTSH.GBLTMSTMP", gtstmp);
            model.putProperty("ISITSTSH.LCLTMSTMP", ltstmp);

         }
      } 
     // The dialog's parent container comes from the attribute table, so callers must place it
     // there before calling execute.
     AckDialog ackdialog = new AckDialog((Container)attributes.get("-18007"),
	isAck, model);
       ackdialog.setVisible(true);

      
   }
}
