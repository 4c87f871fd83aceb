/*
 * Lets a user pick and order the navigator views assigned to something, and pick each view's
 * default object from a topology tree. setData loads the assigned views and the edit flag from the
 * panel data pool, then fetches all views and puts the ones not yet assigned in the available
 * list. Selecting one assigned view calls setTree, which fetches that view's topology on a
 * background thread and hands it to a PartialTopologyHelper on the Swing thread. The helper then
 * calls back preTopologyRequest and topologyUpdateComplete, which rebuild the tree and select the
 * default object. getData writes the assigned list back to the pool.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.pres.PartialTopologyHelper;
import candle.fw.pres.PartialTopologyRequestor;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.adapters.TreeCellRendererAdapter;
import candle.fw.pres.adapters.TreeModelAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.panel.CPanelDialog;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Enumeration;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Panel handler for assigning navigator views
 *
 */
public class NavigatorViewsPanelHandler extends CPanelBaseHandler
   implements KfwIds, ActionListener, ListSelectionListener, TreeSelectionListener,
   PartialTopologyRequestor, TreeExpansionListener, UserPanelHandler
{
   private static Unit unit = null;
   private static final Bundle bundle = KfwBundle.getBundle();
   /**
    * Component names looked up in the built panel by afterPanelBuilt; the panel definition must
    * use the same names.
    */
   public static final String ASSIGNED_LIST = "ASSIGNED_VIEWS";
   public static final String AVAIL_LIST = "AVAILABLE_VIEWS";
   public static final String ASSIGNED_OVRVW = "ASSIGNED_OVERVIEW";

   CPanel cPanel;
   JList assignedViews, availableViews;
   JTree assignedOverview;
   JButton upButton, downButton, addButton, removeButton;
   JScrollPane assignedScroller, availableScroller, assignedOverviewScroller;
   DefaultListModel assignedModel, availableModel;
   TreeModelAdapter treeModel = null;
   /**
    * Tree paths that were expanded when a topology request began, saved by preTopologyRequest and
    * re-expanded and dropped by topologyUpdateComplete.
    */
   Array alreadyExpanded = null;
   PBasedTree currentTree = null;
   PropertySet currentSet = null;
   /**
    * Set by setTree just before it asks the helper to expand a branch, and reset by
    * topologyUpdateComplete once it has selected the default node, so only that first update moves
    * the tree selection.
    */
   boolean expandingBranch = false;
   boolean panelActive = false;
   boolean editAllowed = false;
   /**
    * Tree node the user last picked, kept so panelActivated can show the status line again.
    */
   PBased lastSelectedNode = null;
   /**
    * Index of the last single selection in the assigned list, used by actionPerformed to choose
    * what to select after a remove.
    */
   int lastSelectedIndex = 0;
   TreeCellRendererAdapter renderer = null;
   PartialTopologyHelper topologyHelper = null;
   PBasedPanelDataPool thePool;
   /**
    * Lets the anonymous Runnable classes in setTree pass this handler as a listener or requestor,
    * since "this" inside them names the anonymous object.
    */
   final NavigatorViewsPanelHandler me = this;

   //  inner class representing display object
   private class NavigatorViewObject extends PropertySet
   {
      /**
       * Copy of the wrapped property set; list entries and the pool exchange new PropertySet
       * instances built from it.
       */
      private PropertySet theSet;

      //  use copy constructor
      NavigatorViewObject(PropertySet set)
      {
         super();
         theSet = new PropertySet(set);
      }

      //  use copy constructur
      NavigatorViewObject(NavigatorViewObject obj)
      {
         this(obj.theSet());
      }

      /**
       * Two view objects are equal when their "-1020" property values are equal, whatever else
       * differs. DefaultListModel.contains and removeElement rely on this to find a view by that
       * key.
       */
      public boolean equals(Object obj)
      {
         if (obj == this)
            return true;
         if (obj instanceof NavigatorViewObject)
         {
            NavigatorViewObject nvo = (NavigatorViewObject)obj;
            return theSet.getProperty("-1020").equals(nvo.theSet().getProperty("-1020"));
         }
         return false;
      }

      /**
       * The list boxes show the "-1022" property as each entry's text.
       */
      public String toString()
      {
         return (String)theSet.getProperty("-1022");
      }

      public PropertySet theSet()
      {
         return theSet;
      }
   }

   public void beforePanelBuilt(CPanelDialog panelDialog)
   {
      Object arg = null;

      super.beforePanelBuilt(panelDialog);
      // prepare to build panel
   }

   public void afterPanelBuilt()
   {
      Object arg = null;
      super.afterPanelBuilt();

      // Every component below is fetched by name from this panel and cast, so each name must exist
      // with the right Swing type.
      cPanel = tPanel();

      // Width 240 with zero height, used as both minimum and preferred size for the two list
      // scrollers.
      Dimension scrollerDim = new Dimension(240, 0);

      assignedViews = (JList)cPanel.getComponent(ASSIGNED_LIST);
      availableViews = (JList)cPanel.getComponent(AVAIL_LIST);
      assignedOverview = (JTree)cPanel.getComponent(ASSIGNED_OVRVW);

      assignedScroller = (JScrollPane)cPanel.getComponent("ASSIGNED_SCROLLER");
      availableScroller = (JScrollPane)cPanel.getComponent("AVAIL_SCROLLER");
      assignedOverviewScroller = (JScrollPane)cPanel.getComponent("ASSIGNEDOVR_SCROLLER");

      //  placeholder tree until a view is selected
      treeModel = new TreeModelAdapter(PBasedTree.createDummyTree(bundle.getString("KFWn0019"), "GRAPH"));
      // The renderer is kept so valueChanged can mark the active path it draws.
      renderer = new TreeCellRendererAdapter();
      assignedOverview.setCellRenderer(renderer);
      assignedOverview.addTreeSelectionListener(this);
      assignedOverview.addTreeExpansionListener(this);
      assignedOverview.setModel(treeModel);
      // Only one tree node can be picked at a time, because it becomes the single default object
      // of the selected view.
      assignedOverview.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

      addButton = (JButton)cPanel.getComponent("ADD_BUTTON");
      removeButton = (JButton)cPanel.getComponent("REMOVE_BUTTON");
      upButton = (JButton)cPanel.getComponent("MOVE_UP_BUTTON");
      downButton = (JButton)cPanel.getComponent("MOVE_DOWN_BUTTON");

      assignedScroller.setMinimumSize(scrollerDim);
      assignedScroller.setPreferredSize(scrollerDim);
      assignedScroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
      assignedScroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

      availableScroller.setMinimumSize(scrollerDim);
      availableScroller.setPreferredSize(scrollerDim);
      availableScroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
      availableScroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

      assignedModel = new DefaultListModel();
      assignedViews.setModel(assignedModel);
      assignedViews.addListSelectionListener(this);

      availableModel = new DefaultListModel();
      availableViews.setModel(availableModel);
      availableViews.addListSelectionListener(this);

      addButton.addActionListener(this);
      removeButton.addActionListener(this);
      upButton.addActionListener(this);
      downButton.addActionListener(this);

      // Buttons stay off until a list selection arrives and setListButtons decides which apply.
      addButton.setEnabled(false);
      removeButton.setEnabled(false);
      upButton.setEnabled(false);
      downButton.setEnabled(false);
   }

   /**
    * Refreshes the status text, which setStatus drops while the panel is inactive, when an
    * assigned view is selected and a node was picked earlier.
    */
   public void panelActivated()
   {
      panelActive = true;
      int index = assignedViews.getSelectedIndex();
      if ((index >= 0) && (lastSelectedNode != null))
      {
         PropertySet ns = ((NavigatorViewObject)assignedModel.elementAt(index)).theSet();
         setStatus((String)lastSelectedNode.getProperty("-1022"), (String)ns.getProperty("-1022"));
      }
   }

   public void panelDeactivated()
   {
      panelActive = false;
   }

   /**
    * Takes effect only for a PBasedPanelDataPool. Clears both lists and refills them from the pool
    * and from a live topology request, then selects the first assigned view, which loads its tree.
    */
   public void setData(Object pool)
   {
      Object arg = null;
      if (pool instanceof PBasedPanelDataPool)
      {
         thePool = (PBasedPanelDataPool)pool;
         super.setData(pool);
         assignedModel.clear();
         availableModel.clear();

         // The "-1036" initial value must be a Boolean; a null or another type fails here.
         editAllowed = ((Boolean)thePool.getInitialValue("-1036")).booleanValue();
         // Without edit rights the tree stops reporting selections, so clicking a node cannot
         // change a view's default object.
         if (!editAllowed)
            assignedOverview.removeTreeSelectionListener(me);

         //  list of NavigatorViewPropertySets
         Array alreadyRef = (Array)thePool.getInitialValue("-12107");
         if (alreadyRef != null)
         {
            // The selection listener is detached while the assigned list is filled so no selection
            // event reaches the handler halfway through.
            assignedViews.removeListSelectionListener(me);
            Enumeration e = alreadyRef.elements();
            while (e.hasMoreElements())
            {
               NavigatorViewObject nvObj = new NavigatorViewObject((PropertySet)e.nextElement());
               assignedModel.addElement(nvObj);
            }
            assignedViews.addListSelectionListener(me);
         }

         Sequence views = null;
         Object arg2 = null;
         UIFeedbackMgr.setForegroundBusy(cPanel, true, true, false);
         try
         {
            // Fetches every view; any exception leaves views null, so the available list stays
            // empty rather than the dialog failing.
            PBasedRequest req = RequestFactory.makeRequest("TOPOLOGY", 0, "-1023", "");
            req.putConstraint("-5003", "STATEFUL");
            req.execute();
            views = (Sequence)req.getResult();
         }
         catch (Exception e2) {}
         // The busy state is cleared after the request whether it worked or not, because the catch
         // block above swallows the error.
         UIFeedbackMgr.setForegroundBusy(cPanel, false, true, false);

         if (views != null)
         {
            Enumeration e1 = views.elements();
            while (e1.hasMoreElements())
            {
               NavigatorViewObject nvObj = new NavigatorViewObject((PropertySet)e1.nextElement());
               // Matching is by "-1020" through NavigatorViewObject.equals, so a view that is
               // already assigned is not offered again.
               if (!assignedModel.contains(nvObj))
                  availableModel.addElement(nvObj);
            }
         }
         // Selecting index 0 fires valueChanged, which calls setTree for that view.
         if (assignedModel.size() > 0)
            assignedViews.setSelectedIndex(0);
      }
   }

   /**
    * Stores the assigned views, in list order, under "-12107" as a fresh Array of property sets;
    * nothing is stored if setData never got a pool.
    */
   public void getData()
   {
      Object arg = null;
      super.getData();
      if (thePool != null)
      {
      //  store list of assigned views
         Array list = new Array();
         Enumeration e = assignedModel.elements();
         while (e.hasMoreElements())
         {
            NavigatorViewObject nvObj = (NavigatorViewObject)e.nextElement();
            // Each entry goes back as a new PropertySet so the pool does not hold the sets the
            // list entries wrap.
            list.add(new PropertySet(nvObj.theSet()));
         }
         thePool.setCurrentValue("-12107", list);
      }
   }

   /**
    * Recomputes all four button states from the two list selections; every state is also ANDed
    * with editAllowed.
    */
   private void setListButtons()
   {
      Object arg = null;
      boolean enableRemove, enableAdd, enableUp, enableDown;

      enableRemove = enableAdd = enableUp = enableDown = false;
      // Remove needs at least two assigned views, so the assigned list can never be emptied with
      // this button.
      enableRemove = (!assignedViews.isSelectionEmpty() && (assignedModel.size() > 1));
      enableAdd = (!availableViews.isSelectionEmpty());
      if (!assignedViews.isSelectionEmpty())
      {
         int[] indeces = assignedViews.getSelectedIndices();
         if (indeces.length == 1)
         {
            int listSize = assignedModel.size();
            // Up and Down need exactly one selected row. With 3 entries and row 0 selected, Up is
            // off and Down is on; with row 2, Up is on and Down is off.
            enableUp = indeces[0] != 0;
            enableDown = indeces[0] != (listSize - 1);
         }
      }

      // Non-short-circuit & on booleans; both sides are already computed, so the result equals &&.
      removeButton.setEnabled(editAllowed & enableRemove);
      addButton.setEnabled(editAllowed & enableAdd);
      upButton.setEnabled(editAllowed & enableUp);
      downButton.setEnabled(editAllowed & enableDown);
   }

   /**
    * Appends copies of the selected source entries to the destination, then deletes them from the
    * source, keeping at least one assigned view.
    */
   private void transferFromList(JList source, JList dest)
   {
      Object arg = null;
      int[] indeces = source.getSelectedIndices();
      DefaultListModel from = (DefaultListModel)source.getModel();
      DefaultListModel to = (DefaultListModel)dest.getModel();
      // Listeners are detached so the removals do not fire valueChanged and reload the tree for
      // each intermediate selection.
      source.removeListSelectionListener(this);
      dest.removeListSelectionListener(this);

      // Example: both of two assigned views selected gives indices [0,1]. Index 1 is removed
      // first, leaving one entry. At index 0 the size is 1, so the copy just put in the available
      // list is taken back and the last view stays assigned.
      for (int i = 0; i < indeces.length; i++)
         to.addElement(new NavigatorViewObject((NavigatorViewObject)from.elementAt(indeces[i])));
      //  remove from last to first since array shrinks after removes
      for (int i = indeces.length - 1; i >= 0; i--)
      {
         //  don't allow the assigned list to become empty
         if ((indeces[i] == 0) && (from == assignedModel) && (assignedModel.size() == 1))
            to.removeElement(from.elementAt(0));     // undo the copy just added to the "To" list
         else
            from.removeElementAt(indeces[i]);
      }
      // setListButtons runs after the listeners come back because the selection events fired
      // during the move were not delivered.
      source.addListSelectionListener(this);
      dest.addListSelectionListener(this);
      setListButtons();
   }

   /**
    * Swaps the selected assigned view with its neighbour by rebuilding the whole model. It assumes
    * one selected row that is not at the edge in the given direction, which setListButtons
    * enforces.
    */
   private void moveSelected(int direction)
   {
      Object arg = null;
      DefaultListModel newModel;
      int older = assignedViews.getSelectedIndex();
      int[] mapping = new int[assignedModel.size()];
      for (int i = 0; i < mapping.length; i++)
         mapping[i] = i;
      // Example: 3 entries, row 1 selected, direction -1 gives newer 0 and mapping [1,0,2], so the
      // new model is old rows 1,0,2.
      int newer = older + direction;
      mapping[older] = newer;
      mapping[newer] = older;

      // The new model holds new NavigatorViewObject wrappers, each with its own copy of the set.
      newModel = new DefaultListModel();
      for (int i = 0; i < mapping.length; i++)
         newModel.addElement(new NavigatorViewObject((NavigatorViewObject)assignedModel.elementAt(mapping[i])));
      assignedModel.clear();
      assignedModel = newModel;
      // Setting the model and then selecting the moved row fires valueChanged, which reloads the
      // tree and resets the buttons.
      assignedViews.setModel(assignedModel); // fire event
      assignedViews.setSelectedIndex(newer);
      assignedViews.ensureIndexIsVisible(newer);
   }

   /**
    * Routes each of the four buttons to its list operation.
    */
   public void actionPerformed(ActionEvent actionevent)
   {
      Object arg = null;
      JButton theButton = (JButton)actionevent.getSource();
      // The pressed button is disabled at once; setListButtons turns it back on later if it still
      // applies.
      theButton.setEnabled(false);
      if (theButton == addButton)
         transferFromList(availableViews, assignedViews);
      else if (theButton == removeButton)
      {
         // The list listeners are detached during the transfer, so lastSelectedIndex still holds
         // the index from before the removal.
         transferFromList(assignedViews, availableViews);
         //  set selected index
         if (lastSelectedIndex > 0) lastSelectedIndex--;
         // Clamps into the new list. Example: rows 0-2 with row 2 removed gives size 2; the index
         // drops to 1, which is in range, so row 1 is selected.
         if (lastSelectedIndex >= assignedModel.size()) lastSelectedIndex = assignedModel.size() - 1;
         if (lastSelectedIndex < 0) lastSelectedIndex = 0;
         assignedViews.setSelectedIndex(lastSelectedIndex);
      }
      else if (theButton == upButton)
         moveSelected(-1);
      else if (theButton == downButton)
         moveSelected(1);
   }

   //  user selected node - display view data and set condition for view
   public void valueChanged(TreeSelectionEvent treeselectionevent)
   {
      // Picking a tree node makes that node's "-1020" the default object ("-5004") of the selected
      // assigned view's own set, so getData saves it.
      Object arg2 = null;
      TreePath tp = treeselectionevent.getPath();
      // The renderer draws the active path specially, so it is updated before the model value
      // changes.
      renderer.setActivePath(tp);
      Object lastElement = tp.getLastPathComponent();
      if ((lastElement != null) && (lastElement instanceof PBased))
      {
         PBased pb = (PBased)lastElement;
         int index = assignedViews.getSelectedIndex();
         if (index >= 0)
         {
            PropertySet ns = ((NavigatorViewObject)assignedModel.elementAt(index)).theSet();
            // The "-1020" value is cast to String here, so it must be a String.
            ns.putProperty("-5004", (String)pb.getProperty("-1020"));
            setStatus((String)pb.getProperty("-1022"), (String)ns.getProperty("-1022"));
            lastSelectedNode = pb;
         }
         //  forces render to draw selected item correctly
         assignedOverview.revalidate();
         assignedOverview.repaint();
      }
   }

   /**
    * Loads the tree only for a single assigned selection; with several rows selected the tree
    * keeps the last view. The buttons are refreshed for either list.
    */
   public void valueChanged(ListSelectionEvent listselectionevent)
   {
      Object arg = null;
      if (listselectionevent.getSource() == assignedViews)
      {
         int[] indeces = assignedViews.getSelectedIndices();
         // clear assigned tree and
         // set view for selected indices
         if (indeces.length == 1)
         {
            // Remembered for the next remove, which picks the row before this one.
            lastSelectedIndex = indeces[0];
            NavigatorViewObject nvObj = (NavigatorViewObject)assignedModel.elementAt(indeces[0]);
            // setTree works on a new PropertySet, so its own "-5004" change lands on that set and
            // not on the list entry.
            setTree(new PropertySet(nvObj.theSet()));
         }
      }
      setListButtons();
   }

   /**
    * Shows status for the view, marks the panel busy and fetches the view's topology off the Swing
    * thread. The result is applied on the Swing thread, where a PartialTopologyHelper is set up
    * and asked to expand the branch of the default object. The busy state ends in
    * topologyUpdateComplete or topologyRequestFailed.
    */
   private void setTree(PropertySet view)
   {
      Object arg = null;
      final PropertySet set1 = view;
      // Status uses the view's current default object key and its "-1022" value.
      setStatus((String)set1.getProperty("-5004"), (String)set1.getProperty("-1022"));
      UIFeedbackMgr.setForegroundBusy(cPanel, true, true, false);

      //  use separate thread to avoid hanging gui thread
      new Thread()
      {
         public void run()
         {
            Object arg2 = null;
            final String property = (String)set1.getProperty("-1020");
            Object arg3 = null;

            try
            {
               // The view's "-1020" value is passed as the request argument and again to the
               // helper below.
               PBasedRequest req = RequestFactory.makeRequest("TOPOLOGY", 0, "", property);
               PropertySet cons = new PropertySet();
               // Same "-2009" constraint value as the helper gets below.
               cons.putProperty("-1049", new Integer(2));
               cons.putProperty("-2009", new Integer(1));
               req.putConstraints(cons);
               req.execute();
               final PBasedTree result = (PBasedTree)req.getResult();

               // The Swing tree and its model may only be changed on the event thread, so the
               // result is handed over through invokeLater.
               SwingUtilities.invokeLater(new Runnable()
               {
                  public void run()
                  {
                     Object arg4 = null;

                     if ((result != null) && (result instanceof PBasedTree))
                     {
                        // The tree selection listener is detached before the model is replaced, so
                        // selections made while loading do not rewrite the view's default.
                        // topologyUpdateComplete re-attaches it when editing is allowed.
                        assignedOverview.removeTreeSelectionListener(me);
                        TreeModelAdapter adapter = new TreeModelAdapter(result);
                        assignedOverview.setModel(adapter);
                        if (topologyHelper != null)
                           topologyHelper.cleanup();
                        // The previous helper is cleaned up before a new one takes over, so only
                        // the current view's helper calls back into this handler.
                        topologyHelper = new PartialTopologyHelper(result, "", property, null);
                        topologyHelper.putRequestConstraint("-2009", new Integer(1));
                        topologyHelper.setTopologyRequestor(me);

                        String objectKey = (String)set1.getProperty("-5004");
                        // When no default object is set, the root node's "-1020" becomes the
                        // default.
                        if ((objectKey == null) || (objectKey.trim().length() == 0))
                           set1.putProperty("-5004", ((PBased)result.getRootNode()).getProperty("-1020"));
                        String[] toExpand = new String[1];
                        toExpand[0] = (String)set1.getProperty("-5004");
                        // currentSet and expandingBranch must be set before expandBranch, because
                        // topologyUpdateComplete reads both to pick the node to select.
                        currentSet = set1;
                        expandingBranch = true;
                        topologyHelper.expandBranch(toExpand, true);
                     }
                     else
                        UIFeedbackMgr.setForegroundBusy(cPanel, false, true, false);
                  }
               });
            }
            catch (final Exception e2)
            { ;
               // The failure is reported on the Swing thread, where topologyRequestFailed clears
               // the busy state.
               SwingUtilities.invokeLater(new Runnable()
               {
                  public void run()
                  {
                     topologyRequestFailed(e2, false);
                  }
               });
            }
         }
      }.start();
   }

   /**
    * Formats the object name and view type into the "KFWc0506" message and stores it in the pool
    * as "-1058", only while the panel is active.
    */
   private void setStatus(String objectName, String type)
   {
      if (panelActive)
      {
         String[] params = new String[2];
         params[0] = objectName;
         params[1] = type;
         String statusString = MessageFormat.format(bundle.getString("KFWc0506"), params);
         thePool.setCurrentValue("-1058", statusString);
      }
   }

   /**
    * Detaches every listener this handler registered, releases the helper, and drops model and
    * tree references so they can be freed.
    */
   public void cleanup()
   {
      Object arg = null;
      super.cleanup();
      //  remove listeners and references
      assignedModel.removeAllElements();
      availableModel.removeAllElements();
      assignedViews.removeListSelectionListener(this);
      availableViews.removeListSelectionListener(this);
      assignedOverview.removeTreeSelectionListener(this);
      addButton.removeActionListener(this);
      removeButton.removeActionListener(this);
      upButton.removeActionListener(this);
      downButton.removeActionListener(this);
      if (topologyHelper != null)
      {
         topologyHelper.cleanup();
         topologyHelper = null;
      }
      if (alreadyExpanded != null)
      {
         alreadyExpanded.clear();
         alreadyExpanded = null;
      }
      assignedModel = null;
      availableModel = null;
      treeModel = null;
      renderer = null;
      currentTree = null;
      currentSet = null;
      lastSelectedNode = null;
   }

   /**
    * Returns the Object[] path of every visible expanded row, in row order.
    */
   public Array getExpandedObjects()
   {
      Object arg = null;
      int row = 0;

      Array set = new Array();
      // Only visible rows are checked, so expanded nodes under a collapsed parent are not
      // recorded.
      while (row < assignedOverview.getRowCount())
      {
         if (assignedOverview.isExpanded(row))
         {
            TreePath tp = assignedOverview.getPathForRow(row);
            if (tp != null)
               set.add(tp.getPath());
         }
         row++;
      }
      return set;
   }

   //  re-expand the saved tree paths
   public void expandObjects(Array objects)
   {
      Object obj = null;

      // Each path is expanded separately, and a path that cannot be restored is skipped without
      // stopping the others.
      if (objects != null)
      {
         Enumeration e = objects.elements();
         while (e.hasMoreElements())
            try
            {
               // Expects the Object[] elements produced by getExpandedObjects.
               Object[] path = (Object[])e.nextElement();

               TreePath tp = new TreePath(path);
               assignedOverview.expandPath(tp);
            }
            catch (Exception _e) {}
      }
   }

   /**
    * Called before the helper runs a request; saves the expanded paths so the rebuilt model can
    * show them again, and marks the panel busy.
    */
   public void preTopologyRequest(PBasedRequest request)
   {
      Object arg = null;

      // alreadyExpanded is replaced on the next line with a new Array from getExpandedObjects.
      if (alreadyExpanded == null)
         alreadyExpanded = new Array();
      else
         alreadyExpanded.clear();
      alreadyExpanded = getExpandedObjects();

      //  block the gui while the request runs
      UIFeedbackMgr.setForegroundBusy(cPanel, true, true, false);
   }

   /**
    * Both getNodeReference overloads delegate to the current helper, so they need setTree to have
    * created one.
    */
   public PBased getNodeReference(PBased node)
   {
      return topologyHelper.getNodeReference(node);
   }

   public PBased getNodeReference(String objectid)
   {
      return topologyHelper.getNodeReference(objectid);
   }

   /**
    * The tree is rebuilt in topologyUpdateComplete instead.
    */
   public void topologyRequestComplete(PBasedTree tree)
   {
      ;
   }

   /**
    * Ends the busy state for both request failures from the helper and failures caught in setTree.
    */
   public void topologyRequestFailed(Exception e, boolean retriable)
   {
      UIFeedbackMgr.setForegroundBusy(cPanel, false, true, false);
   }

   /**
    * Rebuilds the tree model from the helper's graph and restores the saved expansions. After the
    * branch expansion started by setTree, it also selects the view's default node.
    */
   public void topologyUpdateComplete(PBasedTree tree)
   {
      Object arg = null;

      // currentTree is taken from the helper's graph, not from the tree argument.
      currentTree = (PBasedTree)topologyHelper.getGraph();
      TreeModelAdapter adapter = new TreeModelAdapter(currentTree);
      assignedOverview.setModel(adapter);

      //  restore expanded objects
      if (alreadyExpanded != null)
      {
         // The saved paths are used once and dropped, so a later update starts without them.
         expandObjects(alreadyExpanded);
         alreadyExpanded.clear();
         alreadyExpanded = null;
      }

      //  only set tree path if user requested branch expansion
      if (expandingBranch)
      {
         // The three PartialTopologyHelper calls tidy placeholder nodes in the graph before the
         // default node is searched for.
         PartialTopologyHelper.removeDummyNodes(currentTree);
         PartialTopologyHelper.removeMoreNodes(currentTree);
         PartialTopologyHelper.runNodesForDummies(currentTree);

         expandingBranch = false;
         PropertySet set = new PropertySet();
         // The search matches a node whose "-1020" equals the view's default object key.
         set.putProperty("-1020", currentSet.getProperty("-5004"));
         PBased node = currentTree.findFirstNode(set);

         // set expanded property of found node manually
         if (node != null)
            ((MutablePBased)node).putProperty("-1034", new Boolean(true));

         try
         {
            if (node != null)
            {
               // When the graph returns no path for the node, a path holding only that node is
               // used.
               Object[] path = currentTree.getPathForNode(node);
               // A null path happens when the node has no path in the graph.
               if (path == null)
               {
                  path = new Object[1];
                  path[0] = node;
               }
               TreePath tp = new TreePath(path);
               ((TreeCellRendererAdapter)assignedOverview.getCellRenderer()).setActivePath(tp);

               // The listener is re-attached before the selection is set, so this setSelectionPath
               // runs valueChanged and writes the found node back as the default.
               if (editAllowed) // add listener to allow user to select other entity as default
                  assignedOverview.addTreeSelectionListener(this);
               // Scrolling makes the default object visible in the tree.
               assignedOverview.setSelectionPath(tp);
               assignedOverview.scrollPathToVisible(tp);
            }
            else
            {
               if (editAllowed)   // add listener to allow user to select other entity as default
                  assignedOverview.addTreeSelectionListener(this);
            }
         }
         catch (Exception e2)
         {  // add listener to allow user to select other entity as default
            // On any error the listener is still re-attached when editing is allowed, so the user
            // can pick a default by hand.
            if (editAllowed)
               assignedOverview.addTreeSelectionListener(this);
         }
      }
      //  unblock the gui
      UIFeedbackMgr.setForegroundBusy(cPanel, false, true, false);
   }

   /**
    * addNodeReference and removeNodeReference leave nothing to track in this handler.
    */
   public void addNodeReference(PBased node)
   {
      ;
   }

   public void removeNodeReference(PBased node)
   {
      ;
   }

   public void treeExpanded(TreeExpansionEvent e)
   {
      Object arg = null;
      TreePath tp = e.getPath();
      if (tp instanceof TreePath)
      {
         // Expanding a topology node asks the helper to fetch that node's children, which leads to
         // preTopologyRequest and topologyUpdateComplete.
         Object obj = tp.getLastPathComponent();
         if (obj instanceof PBased)
            topologyHelper.expandNode((PBased)obj);
      }
   }

   /**
    * Collapsing needs no request; the next update keeps only the paths that are still expanded.
    */
   public void treeCollapsed(TreeExpansionEvent e)
   {
      ;
   }
}
