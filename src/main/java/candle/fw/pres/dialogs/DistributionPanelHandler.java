package candle.fw.pres.dialogs;

import candle.fw.model.PBased;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.panel.CPanelDialog;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;
import com.objectspace.jgl.algorithms.Sorting;
import com.objectspace.jgl.predicates.LessString;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Handler for a panel that moves managed systems and managed system lists between two "available"
 * lists and one "assigned" list. Items travel as name/type Pairs, and the type is MANAGED_SYSTEM
 * or MANAGED_SYSTEM_LIST.
 */
public class DistributionPanelHandler
    extends candle.kjr.panel.CPanelBaseHandler
    implements KfwIds, ActionListener, ListSelectionListener
{
    //------------------------------------------------------------------------
    // The following are used to manage trace information
    private static Unit unit = null;

    //------------------------------------------------------------------------
    // Data parameter string literals
    public static final String ASSIGNED_LIST = "ASSIGNED_LIST";
    /**
     * The key names the component and its data pool value. Adding "_SCROLL_PANE" gives the
     * enclosing scroll pane's name, for example "MS_LIST_SCROLL_PANE".
     */
    public static final String AVAIL_MS_LIST = "MS_LIST";
    public static final String AVAIL_MSL_LIST = "MSL_LIST";
    public static final String READ_ONLY = "READ_ONLY";

    //------------------------------------------------------------------------
    // Object type
    public static final int MANAGED_SYSTEM = 0;
    /**
     * Any type other than MANAGED_SYSTEM (0) is read back as a list by setList, so a save and
     * reload turns it into 1.
     */
    public static final int MANAGED_SYSTEM_LIST = 1;

    /**

     Fills the available array with name/type pairs taken from the source
     sequence, skipping names that are empty or already present in the
     assigned or available arrays.
     */

    public static void populateAvailableList(Array avail, Sequence source,
                                             Array assigned, boolean isNode)
    {
        // The array is cleared first, so a null or empty source leaves it empty.
        avail.clear();

        Integer typeI;
        if (isNode)
            typeI = new Integer(MANAGED_SYSTEM);
        else
            typeI = new Integer(MANAGED_SYSTEM_LIST);

        if (source != null && source.size() > 0)
        {
            Enumeration iter = source.elements();
            while (iter.hasMoreElements())
            {
                // Entries without a name are dropped.
                String name = (String) ((PBased) iter.nextElement()).getProperty("-1020");
                if (name != null && name.length() > 0)
                {
                    Pair p = new Pair(name, typeI);
                    // A pair already assigned or already added is skipped, so repeated names in
                    // the source give one entry.
                    if (!assigned.contains(p) && !avail.contains(p))
                        avail.add(p);
                }
            }
        }
    }

    /**
     * Wraps a list entry so that JList displays, and sortList orders, by name alone.
     */
    private class ListObject
    {
        String name;
        boolean isNode;

        ListObject(String n,boolean b)
        {
            name = n;
            isNode = b;
        }

        public String toString()
        {
            return name;
        }

        public boolean equals(Object o)
        {
            if (o == this)
                return true;

            // Equality uses the name only, so a system and a system list with the same name count
            // as equal.
            if ((o instanceof ListObject) &&
                ( (ListObject) o).name.equals(name))
            {
                return true;
            }
            else
                return false;
        }

        String name()
        {
            return name;
        }

        boolean isNode()
        {
            return isNode;
        }
    }

    private CPanel cPanel = null;
    private Bundle bundle = null;

    // The PBasedPanelDataPool houses the initial source of data
    // for the assigned and un-assigned lists of systems and system lists.

    private JPanel basePane;
    private JList assignedList;
    private JList availMSlist;
    private JList availMSLlist;
    private JScrollPane assignedListScrollPane;
    private JScrollPane availMSlistScrollPane;
    private JScrollPane availMSLlistScrollPane;
    private JButton addButton;
    private JButton removeButton;

    private DefaultListModel assignedNodes;
    private DefaultListModel availableNodes;
    private DefaultListModel availableNodeLists;

    private boolean readOnlyMode = false;
    private boolean altListMode = false;

    private Array panelListeners = null;
    private PBasedPanelDataPool thePool = null;

    public DistributionPanelHandler()
    {
        bundle = KfwBundle.getBundle();
        // Created here so listeners can register before the panel is built.
        panelListeners = new Array();
    }

    /**
     * This must be set before setData to affect which lists are enabled.
     */
    protected void setAltListMode(boolean b)
    {
        altListMode = b;
    }
/**

 This method is called before the panel is built.

     */

    public void beforePanelBuilt(CPanelDialog panel)
    {
        super.beforePanelBuilt(panel);
    }


    /**

     This method is called when the panel is being initialized.  It gets a reference
    
        to the panel and its components, add listeners, etc.
    
     
    
    */

    public void afterPanelBuilt()
{
        super.afterPanelBuilt();

        // First get the reference to the panel.
        cPanel = tPanel();

        // Width 240 and height 0 is used as both the minimum and the preferred size, so the three
        // panes start with the same width.
        Dimension scrollPaneMinsize = new Dimension (240, 0);
        basePane = (JPanel)cPanel.getComponent("BASE_PANE");
        assignedList = (JList) cPanel.getComponent(ASSIGNED_LIST);
        availMSlist = (JList) cPanel.getComponent(AVAIL_MS_LIST);
        availMSLlist = (JList) cPanel.getComponent(AVAIL_MSL_LIST);
        assignedListScrollPane = (JScrollPane) cPanel.
            getComponent(ASSIGNED_LIST + "_SCROLL_PANE");
        availMSlistScrollPane = (JScrollPane) cPanel.
            getComponent(AVAIL_MS_LIST + "_SCROLL_PANE");
        availMSLlistScrollPane = (JScrollPane) cPanel.
            getComponent(AVAIL_MSL_LIST + "_SCROLL_PANE");
        addButton = (JButton) cPanel.getComponent("ADD_BUTTON");
        removeButton = (JButton) cPanel.getComponent("REMOVE_BUTTON");

        // Beautify the three scroll panes by providing a min size and settting a pref size.
        assignedListScrollPane.setMinimumSize(scrollPaneMinsize);
        assignedListScrollPane.setPreferredSize(scrollPaneMinsize);
        availMSlistScrollPane.setMinimumSize(scrollPaneMinsize);
        availMSlistScrollPane.setPreferredSize(scrollPaneMinsize);
        availMSLlistScrollPane.setMinimumSize(scrollPaneMinsize);
        availMSLlistScrollPane.setPreferredSize(scrollPaneMinsize);

        // Make up some list models
        assignedNodes = new DefaultListModel();
        availableNodes = new DefaultListModel();
        availableNodeLists = new DefaultListModel();

        assignedList.setModel(assignedNodes);
        availMSlist.setModel(availableNodes);
        availMSLlist.setModel(availableNodeLists);

        // Add listeners for the JLists and for the add and remove buttons
        assignedList.addListSelectionListener(this);
        availMSlist.addListSelectionListener(this);
        availMSLlist.addListSelectionListener(this);
        addButton.addActionListener(this);
        removeButton.addActionListener(this);

        // Nothing is selected yet, so neither button applies.
        addButton.setEnabled(false);
        removeButton.setEnabled(false);
    }

/**

 Set the data.  We will get a PanelDataPool of type
    PBasedPanelDataPool, which holds the initial list of systems
    and system lists.  Initialize the GUI with these lists.
     */

    public void setData(java.lang.Object data)
    {
        // The set data method should get a PBasedPanelDataPool which should
        // have been initialized with the initial lists of systems and system
        // lists.
        //
        if (data instanceof PBasedPanelDataPool)
        {
            // Data that is not a PBasedPanelDataPool is ignored entirely, including the super
            // call. getData then needs an earlier pool to write to.
            thePool = (PBasedPanelDataPool) data;

            // Set the data on super class
            super.setData(data);

            // See if any of the parameters were nulled out by the data pool
            // to indicate that they should use the default value.
            Boolean rOnly = (Boolean) thePool.getInitialValue(READ_ONLY);
            // A null value keeps the current mode, which is false unless an earlier pool set it.
            if (rOnly != null)
                readOnlyMode = rOnly.booleanValue();

            // Set the READ_ONLY mode by disabling the lists, which disables
            // their color.  Also disable the add and remove button.
            assignedList.setEnabled(!readOnlyMode || altListMode);
            // In alt list mode the lists stay selectable even when read-only. setListButtons keeps
            // the buttons off in that case.
            availMSlist.setEnabled(!readOnlyMode || altListMode);
            availMSLlist.setEnabled(!readOnlyMode || altListMode);
            // Old selections no longer apply once the models are reloaded.
            addButton.setEnabled(false);
            removeButton.setEnabled(false);

            // Set the three lists
            Array assigned = (Array)
                thePool.getInitialValue(ASSIGNED_LIST);
            // A null array leaves that list's current contents in place rather than clearing it.
            setList(assignedNodes, assigned);
            Array msList = (Array)
                thePool.getInitialValue(AVAIL_MS_LIST);
            setList(availableNodes, msList);
            Array mslList = (Array)
                thePool.getInitialValue(AVAIL_MSL_LIST);
            setList(availableNodeLists, mslList);
        }
    }

    /**

     This usually means that we should copy the data keyed up in the list
     over to the data pool.
      */

    public void getData()
    {
        // Set the superclass data.
        super.getData();

        // Store the result back into the data pool using the ASSIGNED_LIST
        Array assigned = new Array();
        setArray(assigned, assignedNodes);
        // All three lists are written back, so moves between the available lists and the assigned
        // list persist, not only the assigned list.
        thePool.setCurrentValue(ASSIGNED_LIST, assigned);

        // Now do the same for the MS and the MSL lists.
        Array msArray = new Array();
        setArray(msArray, availableNodes);
        thePool.setCurrentValue(AVAIL_MS_LIST, msArray);
        Array mslArray = new Array();
        setArray(mslArray, availableNodeLists);
        thePool.setCurrentValue(AVAIL_MSL_LIST, mslArray);
    }

    /**

     Sets the model of the JList parameter to values in the Pair array.
    
        
    
        @param model The model to set the array to.  The previous
    contents
    
            are removed.
    
     @param arr The array with the pairs containing the name and type of
    
            the items to add.
    
     */

    private void setList(DefaultListModel model, Array arr)
    {
    // With a null array the model is not cleared.
    if (arr != null)
{
            // First clear the contents of the list
            model.clear();

            // Iterate through the Pairs in the array setting the model.
            Enumeration iter = arr.elements();

            // Create a new object for each name/type pair it it to the model
            // for the JList.
            while (iter.hasMoreElements())
            {
                Pair p = (Pair) iter.nextElement();
                String name = (String) p.first;
                // A null or non-Integer second member fails here. The first member must be a
                // String.
                Integer typeI = (Integer) p.second;
                boolean isNode = (typeI.intValue() == 0);
                ListObject item = new ListObject(name, isNode);
                model.addElement(item);
            }

            // Sort the contents if the list isn't empty
            if (model.getSize() > 0)
                sortList(model);
        }
        // Else leave empty
    }

    /**

     Does the opposite of setList().  The Pairs are created from
     ListObject names and types, and are then added to the passed in
     array.
     @param arr The array receiving the Pairs
    @param model The DefaultListModel that contains the ListObjects
    */

    private void setArray(Array arr, DefaultListModel model)
    {
        // Just iterate through the objects in the model creating Pairs
        // and adding them to the array.
    if (model != null)
{
            Enumeration iter = model.elements();
            while (iter.hasMoreElements())
{
                // Create the Pair and add it to the array.
                ListObject o = (ListObject) iter.nextElement();
                String name = o.name();
                Integer typeI;
                // Set the type based on the integer constant objects. 0 is
                // for a node and 1 is for a node list.
                if (o.isNode())
                    typeI = new Integer(MANAGED_SYSTEM);
                else
                    typeI = new Integer(MANAGED_SYSTEM_LIST);
                Pair p = new Pair(name, typeI);
                arr.add(p);
            }
        }
    }

    /**

     Enables and disables the Add and remove button based on the selection events.
     */

    private void setListButtons(ListSelectionEvent e)
    {
        // Get the current selections for the three tables and set the button
        // enable states accordingly
        boolean sysSel = (!assignedList.isSelectionEmpty() );
        boolean mASel = (!availMSlist.isSelectionEmpty() );
        boolean mLSel = (!availMSLlist.isSelectionEmpty() );

        // Buttons are updated in every mode except read-only alt mode. In that mode the lists can
        // still be selected, but both buttons stay disabled.
        if (!altListMode || !readOnlyMode)
{
            removeButton.setEnabled(sysSel);
            addButton.setEnabled(mASel || mLSel);
        }
    }

    /**

     Moves items from the two available lists to the assigned list.
     */

    private void moveToAssigned()
    {
        DefaultListModel theArray = availableNodeLists;
       
        // Move all the selected elements from the available items and put them
        // into the assigned node list.
        int[] selected = availMSlist.getSelectedIndices();
        if (selected.length > 0)
{
            // All selected items are copied first, then removed from the highest index down.
            // getSelectedIndices returns ascending indices, and removing a lower index first would
            // shift the later ones. For example, removing 1 before 3 would drop the item that was
            // at 4.
            int i;
            // Add all selected elements to the assigned list
            for (i = 0; i < selected.length; i++)
                assignedNodes.addElement(
                    (ListObject)availableNodes.getElementAt(selected[i]));
            // Remove the selected items from the available list
            for (i = selected.length - 1; i >= 0; i--)
                availableNodes.removeElementAt(selected[i]);
            availMSlist.repaint();
        }

        // Do the same for all available node lists
        selected = availMSLlist.getSelectedIndices();
        // Items from both available lists end up in the one assigned list. The isNode flag on each
        // item keeps track of where it goes back to.
        int i;
        if (selected.length > 0)
{
            for (i = 0; i < selected.length; i++)
                assignedNodes.addElement(
                    (ListObject)availableNodeLists.getElementAt(selected[i]));
            for (i = selected.length - 1; i >= 0; i--)
                availableNodeLists.removeElementAt(selected[i]);
            availMSLlist.repaint();
        }
        // Sort the assigned list after the addition
        sortList(assignedNodes);
        assignedList.repaint();
    }

    /**

     Takes the list objects from the assigned list and moves them to the
     appropriate (MS or MSL) available lists.
     */

    private void removeFromAssigned()
    {
        // Iterate through the assigned node list and depending on the type of
        // list object, move it into the available MS or MSL list.
        ListObject obj;
        boolean msChanged = false;
        boolean mslChanged = false;

        // Find out which ones are selectd
        int[] selected = assignedList.getSelectedIndices();
// Returning early skips the sorts, but actionPerformed still notifies listeners.
if (selected.length == 0)
            return;

        // For each one, add to the proper available list
        int i;
        // Each item goes back to the available list matching its isNode flag, whichever list it
        // came from. The removal loop below runs from the highest index down, for the same reason
        // as in moveToAssigned.
        for (i = 0; i < selected.length; i++)
{
            obj = (ListObject) assignedNodes.getElementAt(selected[i]);
            if (obj.isNode)
{
                availableNodes.addElement(obj);
                msChanged = true;
            }
            else
{
                availableNodeLists.addElement(obj);
                mslChanged = true;
            }
        }
        // Remove the selected elements from the assigned list
        for (i = selected.length - 1; i >= 0; i--)
{
            assignedNodes.removeElementAt(selected[i]);
        }

        // Sort the available lists after the additions
        if(msChanged)
{
            sortList(availableNodes);
            availMSlist.repaint();
        }
        if(mslChanged)
{
            sortList(availableNodeLists);
            availMSLlist.repaint();
        }
        assignedList.repaint();
    }

    /**

     A utility method that sorts the contents of a list model by name.
    
     
    
     @param dispL The list model to sort.
    
     */

    private void sortList(DefaultListModel dispL)
    {
        // Create a basic jgl array with the elements of the JList model
        Array theArray = new Array();
        // Elements are copied out, sorted and written back. Only the assigned list keeps a stable
        // order; the other lists are rebuilt from the sorted copy.
        Enumeration q = dispL.elements();
        while( q.hasMoreElements() )
            theArray.add( q.nextElement());

        // Sort the elements
        Sorting.sort(theArray, new LessString());

        // Load the sorted elements back into the JList
        Enumeration iter = theArray.elements();
        dispL.removeAllElements();
        while( iter.hasMoreElements() )
            dispL.addElement(iter.nextElement());
    }

    /**

     Implementation of the action listener for the add and remove buttons.
    
         Determines which button was pressed and invokes the appropriate action.
    
     
    
     @param e The event representing the user command
    
     */

    public void actionPerformed(ActionEvent e)
    {
        // Only the two buttons register this listener, so the source is always a JButton.
        JButton theButton = (JButton) e.getSource();
        if (theButton == addButton)
            moveToAssigned();
        else if (theButton == removeButton)
            removeFromAssigned();
        else
            return;

        // Notify the listeners, then disable the button that was just pressed.
        fireDistributionPanelListeners();
        // This is done last so it overrides any enable state set by selection events while the
        // models were changing.
        theButton.setEnabled(false);
    }

    /**

     Implementation of the list selection listened.  Just invoke the same
     method for the button reset.
     */

    public void valueChanged(ListSelectionEvent e)
{
        setListButtons(e);
    }

    /**

     Clears the list of listeners and the lists of data.
     */

    public void cleanup()
    {
        // After cleanup, adding, removing or firing listeners would dereference null. The handler
        // cannot be reused.
        panelListeners.clear();
        panelListeners = null;

        // Remove data references from all the components
        super.cleanup();

        assignedNodes.removeAllElements();
        availableNodes.removeAllElements();
        availableNodeLists.removeAllElements();

        // The JLists still reference the old models, which are now empty.
        assignedNodes = null;
        availableNodes = null;
        availableNodeLists = null;

        assignedList.removeListSelectionListener(this);
        availMSlist.removeListSelectionListener(this);
        availMSLlist.removeListSelectionListener(this);
        addButton.removeActionListener(this);
        removeButton.removeActionListener(this);
    }

   //---- Listener methods for the Distribution Panel Handler----------------

    /**

     Add thePanel as a listener by placing it in a array.
    
         
    
     @param p The new listener to add.
    
     */

    public void addDistributionPanelListener(DistributionPanelListener p)
    {
        // Add the target panel to the array of panels
        if (p instanceof DistributionPanelListener)
            panelListeners.add(p);
    }

    /**

     Removes a listener if found in the array.
    
     
    
     @param p The listener to be removed.
    
     */

    public void removeDistributionPanelListener(DistributionPanelListener p)
    {
        // Remove the target panel from the array of panels
        if (p instanceof DistributionPanelListener)
            panelListeners.remove(p);
    }


    /**

     Notify the panel listeners registered over the distribution panel that
     the model for the assigned list has changed.  The calling parameter is
     an array of Pairs, containing names of nodes and types, the same
     format taken in on setData.
     */

    private void fireDistributionPanelListeners()
{
        // Fire an event only if there is a the distribution panel listener.
        Enumeration iter = panelListeners.elements();
        // One array is shared by all listeners and cleared after the loop. A listener that keeps
        // the reference will later see it empty and must copy what it needs.
        Array items = new Array();
        setArray(items, (DefaultListModel) assignedList.getModel());

        // Notify each listener.
        while (iter.hasMoreElements())
{
            DistributionPanelListener p =
                (DistributionPanelListener) iter.nextElement();
            // Catch an exception just in case.
            try
{
                p.assignedListModified(items);
            }
            catch (Exception e)
{
                e.printStackTrace();
            }
        }
        items.clear();
        items = null;
    }
}
