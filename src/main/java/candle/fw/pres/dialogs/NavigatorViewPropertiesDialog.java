/*
 * Creates or edits a navigator view on panel "KFWz0100". initPanel seeds the pool with the view's
 * name and description. editOK writes the trimmed values back onto viewDescription and, unless the
 * dialog is read-only, always sends a topology update with the CREATE_TOPOLOGY operation, without
 * checking whether anything changed. A failed save is stored in dialogException and the dialog is
 * cancelled instead of closed.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.PBased;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.pres.EditEvent;
import candle.kjr.help.HelpManager;
import candle.kjr.panel.CPanel;
import candle.kjr.trace.Unit;

import java.awt.Container;

/**
 * NavigatorViewPropertiesDialog
 *
 * Properties dialog for creating or editing Navigator Views.
 */
public class NavigatorViewPropertiesDialog extends BaseNavigatorPropertiesDialog
{
   /**
    * The name must be 1 to 48 characters and the description 0 to 64.
    */
   private static int MIN_NAV_NAME_LENGTH = 1;
   private static int MAX_NAV_NAME_LENGTH = 48;

   private static int MIN_NAV_DESCRIPTION_LENGTH = 0;
   private static int MAX_NAV_DESCRIPTION_LENGTH = 64;

   private static Unit unit = null;

   boolean isReadOnly;

   public NavigatorViewPropertiesDialog(Container parent,
                                        String title,
                                        PBased viewDescription,
                                        boolean readOnly)
   {
      // No fixed size and no item description are passed, and the read-only flag is also kept
      // locally for editOK.
      super(parent, "KFWz0100", title, null, null, viewDescription, readOnly);
      this.isReadOnly = readOnly;
   }

   /**
    * Handler for OK action events.
    */
   public void editOK(EditEvent event)
   {
      unit = null;

      panel.getData();

      // With no view, or in read-only mode, OK closes the dialog without saving anything.
      if ( viewDescription != null && !isReadOnly)
      {
        String name = (String)getData("-1022");
        String desc = (String)getData("-1023");

        // A blank or null name keeps the view's existing name, while a blank or null description
        // is stored as "".
        if (name != null)
        {
          name = name.trim();
          if (name.length() > 0)
            viewDescription.putProperty("-1022", name);
        }

        if (desc != null)
        {
          desc = desc.trim();
          if (desc.length() > 0)
            viewDescription.putProperty("-1023", desc);
          else
            viewDescription.putProperty("-1023", "");
        }
        else
          viewDescription.putProperty("-1023", "");

        try
        {
          // The view is saved on every editable OK, even when nothing was edited.
          saveViewDescription();
        }
        catch (Exception e)
        {
          // On failure the exception is kept in dialogException and editCancel runs in place of
          // close.
          dialogException = e;
          editCancel(event);
          return;
        }

      }

      close();
   }

   /**
    * Handler for Help action events.
    */
   public void editHelp(EditEvent event)
   {
      unit = null;

      HelpManager.loadTopic("kfw.dialog.navigatorviewproperties", null);
   }

   /**
    * Returns -1 for any key other than the name and description keys.
    */
   protected int getMinLength(String name)
   {
      if (name.equals("-1022"))
      {
         return MIN_NAV_NAME_LENGTH;
      }
      else if (name.equals("-1023"))
      {
         return MIN_NAV_DESCRIPTION_LENGTH;
      }

      return -1;
   }

   protected int getMaxLength(String name)
   {
      if (name.equals("-1022"))
      {
         return MAX_NAV_NAME_LENGTH;
      }
      else if (name.equals("-1023"))
      {
         return MAX_NAV_DESCRIPTION_LENGTH;
      }

      return -1;
   }

   protected String getPropertiesObjectPromptText()
   {
      return bundle.getString("KFWc0507");
   }

   protected CPanel initPanel(CPanel panel)
   {
      unit = null;

      if (viewDescription != null)
      {
         panelDataPool.setInitialValue("-1022", viewDescription.getProperty("-1022"));
         // The description defaults to "" so that its initial value is never null.
         panelDataPool.setInitialValue("-1023", viewDescription.getProperty("-1023", ""));
      }

      ((NavigatorViewPropertiesPanelHandler)panel.getClassHandler()).setDialog(this);

      return panel;
   }

   private void saveViewDescription()
   {
     unit = null;

     PBased description = null;
      PBasedRequest request = null;

      try
      {
         request = RequestFactory.makeRequest("TOPOLOGY",
                                              1,
                                              (String) viewDescription.getProperty("-5003"),
                                              viewDescription.getProperty("-1020"));

         // The update always copies the id, name, description and "-5003" key; "-5004", "-5008",
         // "-1036" and "-1100" are copied only when the view has them.
         PropertySet view = new PropertySet();

         view.putProperty("-1020", viewDescription.getProperty("-1020"));
         view.putProperty("-1022", viewDescription.getProperty("-1022"));
         view.putProperty("-1023", viewDescription.getProperty("-1023"));
         view.putProperty("-5003", viewDescription.getProperty("-5003"));

         if (viewDescription.containsProperty("-5004"))
            view.putProperty("-5004", viewDescription.getProperty("-5004"));

         if (viewDescription.containsProperty("-5008"))
            view.putProperty("-5008", viewDescription.getProperty("-5008"));

         if (viewDescription.containsProperty("-1036"))
            view.putProperty("-1036", viewDescription.getProperty("-1036"));

         if (viewDescription.containsProperty("-1100"))
            view.putProperty("-1100", viewDescription.getProperty("-1100"));


         request.setObject(view);

         request.putConstraint("-2031", NavigatorViewEditorPanelHandler.CREATE_TOPOLOGY.first);

         request.execute();
      }
      catch (Exception e)
      {
         description = null;
         // Runtime exceptions propagate unchanged, and checked ones are wrapped with their cause
         // preserved.
         if (e instanceof RuntimeException)
            throw (RuntimeException) e;
         throw new RuntimeException(e);
      }
   }
}
