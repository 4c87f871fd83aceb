/*
 * Creates or edits a navigator item. initPanel queries the item's current topology node, then
 * fills the panel data pool with initial values: name, description, assigned managed systems and
 * lists, the available entries, and a read-only flag. editOK reads the panel back into the pool
 * and copies the trimmed name and description onto itemDescription. Only when the pool differs
 * from its initial values does it send an add-node topology update carrying the assigned names. A
 * failed save keeps the dialog open, while launchMSLEditor rebuilds the pool after the managed
 * system list editor returns.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.ManagedSystemListHelper;
import candle.fw.model.PBased;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.pres.EditEvent;
import candle.kjr.help.HelpManager;
import candle.kjr.panel.CPanel;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;

import java.awt.Container;
import java.awt.Dimension;

/**
 * NavigatorItemPropertiesDialog
 *
 * Properties dialog for creating or editing Navigator Items.
 */
public class NavigatorItemPropertiesDialog extends BaseNavigatorPropertiesDialog
{
   /**
    * Tags stored as the second half of each assigned-list Pair, so entries taken from "-1043" can
    * be told apart from entries taken from "NODELIST".
    */
   private static final Integer MS_TYPE = new Integer(0);
   private static final Integer MSL_TYPE = new Integer(1);

   /**
    * An item is forced read-only when its view's "-5008" type equals this id, or when any id in
    * its "-5009" parents equals it.
    */
   private static final int PHYSICAL_VIEW_ID = 0;

   /**
    * Bounds returned by getMinLength and getMaxLength for the name key "-1022"; the description
    * key "-1023" uses the pair below.
    */
   private static int MIN_NAV_ITEM_NAME_LENGTH = 1;
   private static int MAX_NAV_ITEM_NAME_LENGTH = 96;

   private static int MIN_NAV_ITEM_DESCRIPTION_LENGTH = 0;
   private static int MAX_NAV_ITEM_DESCRIPTION_LENGTH = 64;

   private static Unit unit = null;

   /**
    * Creation of object.
    */
   public static NavigatorItemPropertiesDialog make(Container parent,
                                                    String title,
                                                    PBased viewDescription,
                                                    PBased itemDescription,
                                                    boolean readOnly)
   {
      // Only this factory passes readOnly through; the four-argument constructor always opens the
      // dialog editable.
      unit = null;
      return new NavigatorItemPropertiesDialog(parent, title, viewDescription, itemDescription, readOnly);
   }

   public NavigatorItemPropertiesDialog(Container parent,
                                        String title,
                                        PBased viewDescription,
                                        PBased itemDescription)
   {
      // The superclass takes the item description before the view description, the reverse of this
      // constructor's parameter order.
      super(parent,"KFWz0106",title,new Dimension(550,500),itemDescription,viewDescription,false);
   }

   public NavigatorItemPropertiesDialog(Container parent,
                                        String title,
                                        PBased viewDescription,
                                        PBased itemDescription,
                                        boolean readOnly)
   {
      super(parent,"KFWz0106",title,new Dimension(550,500),itemDescription,viewDescription,readOnly);
   }

   // opens the managed system list editor, then reloads this panel's data
   protected void launchMSLEditor () {
     unit = null;
     // After run returns, initPanel rebuilds the pool's initial values and setData pushes them
     // back into the panel, so list edits made in the editor become visible.
     ManagedSystemListDialog mslEditor = ManagedSystemListDialog.make(dialog, null, true);
     mslEditor.init();
     mslEditor.run ();
     initPanel(panel);
     panel.setData(panelDataPool);
   }

   /**
    * Returns -1 for any key other than the name and description keys.
    */
   protected int getMinLength(String name)
   {
      if (name.equals("-1022"))
      {
         return MIN_NAV_ITEM_NAME_LENGTH;
      }
      else if (name.equals("-1023"))
      {
         return MIN_NAV_ITEM_DESCRIPTION_LENGTH;
      }

      return -1;
   }

   /**
    * Example: "-1022" gives 96, "-1023" gives 64, and anything else gives -1.
    */
   protected int getMaxLength(String name)
   {
      if (name.equals("-1022"))
      {
         return MAX_NAV_ITEM_NAME_LENGTH;
      }
      else if (name.equals("-1023"))
      {
         return MAX_NAV_ITEM_DESCRIPTION_LENGTH;
      }

      return -1;
   }

   public void editOK(EditEvent event)
   {
      unit = null;

      // The pool's current values must reflect the widgets before haveChangesOccurred compares
      // them, so this read comes first.
      panel.getData();
      // The item is saved only when the pool shows a difference. The dialog closes unless saving
      // fails.
      boolean changesOccurred = haveChangesOccurred();

      if ( itemDescription != null )
      {

        // A blank or null name leaves the item's existing name untouched, while a blank or null
        // description is stored as "". Example: name "  Disks  " becomes "Disks", and description
        // "   " becomes "".
        String name = (String)getData("-1022");
        String desc = (String)getData("-1023");

        if (name != null)
        {
          name = name.trim();
          if (name.length() > 0)
            itemDescription.putProperty("-1022", name);
        }

        if (desc != null)
        {
          desc = desc.trim();
          if (desc.length() > 0)
            itemDescription.putProperty("-1023", desc);
          else
            itemDescription.putProperty("-1023", "");
        }
        else
          itemDescription.putProperty("-1023", "");

        Object al = getData("ASSIGNED_LIST");

        // The name and description are written onto itemDescription even when nothing changed, but
        // the server is only contacted when a change was detected.
        if (changesOccurred)
        {
          // A missing assigned list is saved as an empty one. The dialog stays open if saving fails.
          try
          {
            // A missing assigned list is saved as an empty one, which clears the distribution on
            // the server.
            if (al != null)
            {
              saveItem((Array)al);
            }
            else
            {
              saveItem(new Array());
            }
          }
          catch (RuntimeException e)
          {
            // saveItem turns every failure into a RuntimeException, so returning here skips close
            // and leaves the dialog open.
            return;
          }
        }
      }

      // Reached when there is no item, when nothing changed, or when the save succeeded.
      close();
   }

   public void editHelp(EditEvent event)
   {
      unit = null;

      HelpManager.loadTopic("kfw.dialog.navigatoritemproperties", null);
   }

   protected String getPropertiesObjectPromptText()
   {
      return bundle.getString("KFWc0508");
   }

   /**
    * Rebuilds all initial pool values from scratch, and launchMSLEditor calls it again after the
    * editor closes.
    */
   protected CPanel initPanel(CPanel panel)
   {
      unit = null;

      Array assignedList = new Array();
      Array availableMSList = new Array();
      Array availableMslList = new Array();

      PBased description = null;

      if (itemDescription != null)
      {
         // getItem returns null on any query failure, which leaves the assigned list empty and
         // sets no initial name or description.
         description = getItem(itemDescription);
         initializeAssigned(description,assignedList);

         if (description != null)
         {
            panelDataPool.setInitialValue("-1022", description.getProperty("-1022"));
            // The description defaults to "", so its initial value is never null even when the
            // node has none.
            panelDataPool.setInitialValue("-1023", description.getProperty("-1023", ""));
         }
     }

      // The managed systems and the lists available for assignment come from one query, with
      // assignedList passed alongside each source sequence; a null result leaves both available
      // lists empty.
      PBased description2 = ManagedSystemListHelper.GetManagedSystemLists("-16600", null, false);
      if (description2 != null)
      {
         DistributionPanelHandler.populateAvailableList(availableMSList,
                                                           (Sequence)description2.getProperty("-1043"),
                                                           assignedList,true);
         DistributionPanelHandler.populateAvailableList(availableMslList,
                                                           (Sequence)description2.getProperty("NODELIST"),
                                                           assignedList,false);
      }

      // These three keys are set even when there is no item, so the panel always receives lists,
      // possibly empty.
      panelDataPool.setInitialValue("ASSIGNED_LIST",assignedList);
      panelDataPool.setInitialValue("MS_LIST",availableMSList);
      panelDataPool.setInitialValue("MSL_LIST",availableMslList);

      // setup READ_ONLY item
      if (itemDescription != null)
      {
         // Starts from the constructor flag and can only be raised to true. Example: an editable
         // view of another type with parents [3, 0] matches at index 1, so READ_ONLY becomes true.
         // READ_ONLY is set only when an item exists.
         boolean isReadOnly = readOnly;

         if (!isReadOnly && viewDescription != null)
         {
            Integer type = (Integer)viewDescription.getProperty("-5008");

            if (type != null && type.intValue() == PHYSICAL_VIEW_ID)
               isReadOnly = true;
         }

         if (!isReadOnly)
         {
            Array parentsArray = (Array)itemDescription.getProperty("-5009");
            if (parentsArray != null && parentsArray.size() > 0)
            {
               for (int i=0; i<parentsArray.size(); i++)
               {
                   if ( ((Integer)parentsArray.at(i)).intValue() == PHYSICAL_VIEW_ID )
                   {
                      isReadOnly = true;
                      break;
                   }

               }
            }
         }

         panelDataPool.setInitialValue("READ_ONLY",new Boolean(isReadOnly));
      }




      ((NavigatorItemPropertiesPanelHandler)panel.getClassHandler()).setDialog(this);

      return panel;
   }

   /**
    * Always false in read-only mode. Otherwise it compares the name, then the description, then
    * the assigned list with equals, current value against initial value, and stops at the first
    * difference.
    */
   private boolean haveChangesOccurred()
   {
      unit = null;

      boolean changes = false;

      if (!readOnly)
      {

        changes = !(panelDataPool.getCurrentValue("-1022")).equals(panelDataPool.getInitialValue("-1022"));

        if ( !changes )
        {
          changes = !(panelDataPool.getCurrentValue("-1023")).equals(panelDataPool.getInitialValue("-1023"));
        }

        // DistributionList property
        if ( !changes )
        {
          Object current = panelDataPool.getCurrentValue("ASSIGNED_LIST");
          Object inital = panelDataPool.getInitialValue("ASSIGNED_LIST");

          changes = !current.equals(inital);
        }
      }

      return changes;
   }

   /**
    * Sends a type-0 topology request for the view identified by "-5003" and "-1020", constrained
    * to this item's node; "-1032" is added only when the item carries it. Any exception yields
    * null.
    */
   private PBased getItem(PBased item)
   {
      unit = null;

      PBased ret = null;
      PBasedRequest request = null;

      try
      {
         request = RequestFactory.makeRequest("TOPOLOGY",
                                              0,
                                              (String) viewDescription.getProperty("-5003"),
                                              viewDescription.getProperty("-1020"));


         request.putConstraint("NODE",item.getProperty("-1020"));
         request.putConstraint("-2017", new Integer(1));
         request.putConstraint("-1049", new Integer(1));

         if (item.containsProperty("-1032"))
            request.putConstraint("-1032",item.getProperty("-1032"));

         request.execute();

         ret = (PBased)request.getResult();
      }
      catch (Exception e)
      {
         ret = null;
      }

      return ret;
   }


   private void initializeAssigned(PBased description, Array assignedList)
   {
      unit = null;

      // Managed systems ("-1043") are appended first, then lists ("NODELIST"), each tagged with
      // its type; a null description leaves the list empty.
      assignedList.clear();

      if (description != null )
      {
         Sequence nodeList = (Sequence) description.getProperty("-1043");

         if ( null != nodeList && nodeList.size() > 0)
         {
            populateAssignedList(assignedList,nodeList,MS_TYPE);
         }

         nodeList = (Sequence)description.getProperty("NODELIST");
         if ( null != nodeList && nodeList.size() > 0)
         {
             populateAssignedList(assignedList,nodeList,MSL_TYPE);
         }
      }
   }

   private Array populateAssignedList(Array tgtList, Sequence list,  Integer type)
   {
      unit = null;

      PBased node;
      Object nodeName;

      // Null nodes and nodes without a "-1020" name are skipped. Example: three nodes with the
      // middle one unnamed give two Pairs.
      for (int idx = 0; idx < list.size(); idx++)
      {
         node = (PBased)list.at(idx);
         if (node != null)
         {
             nodeName = node.getProperty("-1020");
             if (nodeName != null)
             {
                Pair p = new Pair(nodeName, type);
                tgtList.add(p);
            }

         }
      }
      return tgtList;
   }



   private void saveItem(Array distributionList)
   {
      unit = null;

      // Takes the first element of each Pair as the name; each first element must be a String. A
      // null or empty list leaves the array null, and "-17005" is then sent as an empty String
      // array.
      String[] distributionArray = null;
      if ( distributionList != null && distributionList.size() > 0)
      {
         distributionArray = new String[distributionList.size()];
         for (int i=0; i<distributionArray.length; i++)
         {
            distributionArray[i] = (String)((Pair)distributionList.at(i)).first;
         }
      }

      PBased description = null;
      PBasedRequest request = null;

      try
      {
         request = RequestFactory.makeRequest("TOPOLOGY",
                                              1,
                                              (String) viewDescription.getProperty("-5003"),
                                              viewDescription.getProperty("-1020"));

         // This local PropertySet shadows the field of the same name; the name, the description
         // (defaulting to "") and, when present, the id "-1020" are copied from the field.
         PropertySet itemDescription = new PropertySet();

         itemDescription.putProperty("-1022", this.itemDescription.getProperty("-1022"));
         itemDescription.putProperty("-1023", this.itemDescription.getProperty("-1023", ""));

         if ( this.itemDescription.containsProperty("-1020") )
            itemDescription.putProperty("-1020", this.itemDescription.getProperty("-1020"));

         if ( distributionArray != null && distributionArray.length > 0 )
            itemDescription.putProperty("-17005", distributionArray);
         else
            itemDescription.putProperty("-17005", new String[0]);

         request.setObject(itemDescription);

         // A type-1 request with the ADD_NODE operation constraint writes the item together with
         // its distribution.
         request.putConstraint("-2031", NavigatorViewEditorPanelHandler.ADD_NODE.first);

         request.execute();
      }
      catch (Exception e)
      {
         // Every failure, checked or not, is rethrown as a RuntimeException carrying only the
         // message text, which editOK catches to keep the dialog open.
         throw new RuntimeException(e.toString());
      }
   }
}
