/*
 * Drives a panel with two lists of managed system names, assigned and available, plus Add and
 * Remove buttons that move the selected names between them. afterPanelBuilt must run first: it
 * looks up the widgets, attaches the list models and registers this handler as a listener. setData
 * fills the assigned list from the pool, fetches every managed system through
 * ManagedSystemListHelper, and lists the ones not already assigned as available. getData writes
 * the assigned names back as PropertySets. Selection events enable Add or Remove, and each move
 * re-sorts the receiving list and re-evaluates the dialog's OK and Apply buttons, which come from
 * the pool.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.ManagedSystemListHelper;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PropertySet;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.panel.CPanelDialog;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;
import candle.kjr.util.Colors;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.algorithms.Sorting;
import com.objectspace.jgl.predicates.LessString;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The <code>ManagedSystemListPanelHandler</code> class lets the user move managed
 * systems between the list of available systems and the list of assigned systems.
 */
public class ManagedSystemListPanelHandler extends CPanelBaseHandler
    implements KfwIds, ActionListener, ListSelectionListener {
    private static Unit unit = null;

    /**
     * Pool keys under which the dialog passes its OK and Apply buttons, so that this handler can
     * enable them.
     */
    final static String OK_BUTTON = "okButton";
    final static String APPLY_BUTTON = "applyButton";

    private CPanel cPanel = null;
    private Bundle bundle = null;
    private JPanel basePane = null;
    private JList assignedList = null;
    private JList availMSlist = null;
    private JScrollPane assignedListScrollPane = null;
    private JScrollPane availMSlistScrollPane = null;
    private JButton addButton = null;
    private JButton removeButton = null;
    private JButton okButton = null;
    private JButton applyButton = null;
    private DefaultListModel assignedNodes = null;
    private DefaultListModel availableNodes = null;
    /**
     * When true, the lists are disabled and no selection or move re-enables any button.
     */
    private boolean readOnlyMode = false;
    private PBasedPanelDataPool thePool = null;

    // --------------------------------------------------------------------
    // Initialization
    // --------------------------------------------------------------------

    public ManagedSystemListPanelHandler() {
        Object tn = null;
        bundle = KfwBundle.getBundle();
    }

    // see CPanelBaseHandler
    public void beforePanelBuilt(CPanelDialog dlg) {
        Object tn = null;
        super.beforePanelBuilt(dlg);
    }

    // see CPanelBaseHandler
    public void afterPanelBuilt() {
        Object tn = null;
        super.afterPanelBuilt();

        cPanel = tPanel();

        basePane = (JPanel)cPanel.getComponent("BASE_PANE");

        assignedList = (JList)cPanel.getComponent("ASSIGNED_LIST");
        availMSlist = (JList)cPanel.getComponent("MS_LIST");
        assignedListScrollPane = (JScrollPane)cPanel.getComponent("ASSIGNED_LIST_SCROLL_PANE");
        availMSlistScrollPane = (JScrollPane)cPanel.getComponent("MS_LIST_SCROLL_PANE");
        addButton = (JButton)cPanel.getComponent("ADD_BUTTON");
        removeButton = (JButton)cPanel.getComponent("REMOVE_BUTTON");

        // Both scroll panes get the same 240-pixel minimum and preferred width, so the two lists
        // have equal width.
        Dimension assignedListDimension = new Dimension(240, 0);
        assignedListScrollPane.setMinimumSize(assignedListDimension);
        assignedListScrollPane.setPreferredSize(assignedListDimension);

        Dimension availMSlistDimension = new Dimension(240, 0);
        availMSlistScrollPane.setMinimumSize(availMSlistDimension);
        availMSlistScrollPane.setPreferredSize(availMSlistDimension);

        assignedNodes = new DefaultListModel();
        availableNodes = new DefaultListModel();
        assignedList.setModel(assignedNodes);
        assignedList.addListSelectionListener(this);
        availMSlist.setModel(availableNodes);
        availMSlist.addListSelectionListener(this);

        addButton.addActionListener(this);
        removeButton.addActionListener(this);

        // Both move buttons start disabled until a list selection enables one of them.
        addButton.setEnabled(false);
        removeButton.setEnabled(false);
    }

    public void setData(Object data) {
        Object tn = null;

        if (data instanceof PBasedPanelDataPool) {
            thePool = (PBasedPanelDataPool)data;

            super.setData(data);

            // construct the border title from the bundle text and the name

            StringBuffer sbuf = new StringBuffer(bundle.getString("KFWs0010f"));
            sbuf.append(": ");
            sbuf.append((String)thePool.getInitialValue("-1022"));

            basePane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                                                                sbuf.toString(),
                                                                TitledBorder.LEFT,
                                                                TitledBorder.DEFAULT_POSITION,
                                                                null,
                                                                Colors.borderTextForeground()));

            Boolean bool = (Boolean)thePool.getInitialValue("-1036");

            if (bool != null) {
                // The pool flag grants editing: false makes the panel read-only and true allows
                // edits. A missing flag keeps the current mode, which is false by default.
                readOnlyMode = (bool.booleanValue() != true);
            }

            // Either button may be absent, and each later use checks for null.
            okButton = (JButton)thePool.getInitialValue(OK_BUTTON);
            applyButton = (JButton)thePool.getInitialValue(APPLY_BUTTON);

            assignedList.setEnabled(!readOnlyMode);
            availMSlist.setEnabled(!readOnlyMode);
            addButton.setEnabled(false);
            removeButton.setEnabled(false);

            Array assignedMSs = (Array)thePool.getInitialValue("-1043");
            // assignedNodes must be filled before the available list is built, because the filter
            // below checks names against it.
            setList(assignedNodes,
                    assignedMSs);

            // The helper's result holds all managed systems under the same property id used for
            // the assigned array. Each element is a PropertySet whose name property is compared
            // below.
            Array allMSs = (Array) ManagedSystemListHelper.GetManagedSystemLists("-16601",
                    (String) thePool.getInitialValue("-1032")).getProperty("-1043");
            Enumeration msEnum = allMSs.elements();
            Array availableMSs = new Array();

            while (msEnum.hasMoreElements()) {
                PropertySet pSet = (PropertySet)msEnum.nextElement();
                String msName = (String)pSet.getProperty("-1020");

                // Systems that are already assigned are left out, so right after setData no name
                // is in both lists.
                if (!assignedNodes.contains(msName)) {
                    availableMSs.add(pSet);
                }
            }

            setList(availableNodes, availableMSs);

            // OK and Apply are enabled only when at least one system is assigned and the panel is
            // editable, so an empty assignment cannot be confirmed.
            boolean enableOKButton = (assignedNodes.size() > 0 && !readOnlyMode);

            if (okButton != null) {
                okButton.setEnabled(enableOKButton);
            }

            if (applyButton != null) {
                applyButton.setEnabled(enableOKButton);
            }
        }
    }

    // see CPanelBaseHandler
    public void getData() {
        Object tn = null;
        super.getData();

        Array array = new Array();

        // Each assigned name becomes a fresh PropertySet that carries only the name property; any
        // other properties of the initial entries are not kept.
        setArray(array, assignedNodes);

        thePool.setCurrentValue("-1043", array);
    }

    // --------------------------------------------------------------------
    // Implementation
    // --------------------------------------------------------------------

    private void setList(final DefaultListModel list, final Array entries) {
        Object tn = null;

        // A null array leaves the model untouched. Otherwise the model is cleared, refilled with
        // each entry's name property, and then sorted.
        if (entries != null) {
            list.clear();

            Enumeration enumeration = entries.elements();

            while (enumeration.hasMoreElements()) {
                PropertySet pSet = (PropertySet)enumeration.nextElement();
                Object msName = pSet.getProperty("-1020");

                list.addElement(msName);
            }

            if (list.getSize() > 0) {
                sortList(list);
            }
        }
    }

    /**
     * Appends to entries rather than replacing their contents; a null model adds nothing.
     */
    private void setArray(Array entries, final DefaultListModel list) {
        Object tn = null;

        if (list != null) {
            Enumeration enumeration = list.elements();

            while (enumeration.hasMoreElements()) {
                String msName = (String)enumeration.nextElement();
                PropertySet pSet = new PropertySet();

                pSet.putProperty("-1020", msName);
                entries.add(pSet);
            }
        }
    }

    /**
     * Enables Remove while the assigned list has a selection and Add while the available list has
     * one. The event itself is not used, because both lists are checked on every change.
     */
    private void setListButtons(final ListSelectionEvent event) {
        Object tn = null;
        boolean assignedSelected = !assignedList.isSelectionEmpty();
        boolean availMSselected = !availMSlist.isSelectionEmpty();

        if (!readOnlyMode) {
            removeButton.setEnabled(assignedSelected);
            addButton.setEnabled(availMSselected);
        }
    }

    /**
     * Runs after each move, so emptying the assigned list disables OK and Apply and adding to it
     * enables them again.
     */
    private void setOkApplyButtons() {
        if (!readOnlyMode) {
            boolean enableOKButtons = (assignedNodes.size() > 0);

            if (okButton != null) {
                okButton.setEnabled(enableOKButtons);
            }

            if (applyButton != null) {
                applyButton.setEnabled(enableOKButtons);
            }
        }
    }

    /**
     * Appends every selected available name to the assigned list, removes those names from the
     * available list, and re-sorts the assigned list. The sort runs even when nothing was
     * selected.
     */
    private void moveToAssigned() {
        Object tn = null;
        int[] indexes = availMSlist.getSelectedIndices();

        if (indexes.length > 0) {
            for (int i = 0; i < indexes.length; i++) {
                assignedNodes.addElement(availableNodes.getElementAt(indexes[i]));
            }

            // remove from the end of the array on down so we don't shift
            // items underneath the remove operations

            for (int i = indexes.length - 1; i >= 0; i--) {
                availableNodes.removeElementAt(indexes[i]);
            }

            availMSlist.repaint();
        }

        sortList(assignedNodes);
        assignedList.repaint();
    }

    /**
     * Mirrors moveToAssigned: the moved names go back into the available list, which is re-sorted
     * only when something moved. An empty selection returns at once.
     */
    private void removeFromAssigned() {
        Object tn = null;

        int[] indexes = assignedList.getSelectedIndices();
        boolean removedSomething = false;

        if (indexes.length == 0)  // nothing selected.
        return;

        for (int j = 0; j < indexes.length; j++) {
            String theRemovedItem = (String)(assignedNodes.getElementAt(indexes[j]));

            availableNodes.addElement(theRemovedItem);
            removedSomething = true;
        }

        // now, remove from the end of the selectedItems array on down
        // so we don't shift items underneath the remove operations

        for (int j = indexes.length - 1; j >= 0; j--) {
            assignedNodes.removeElementAt(indexes[j]);
        }

        if (removedSomething) {
            sortList(availableNodes);
            availMSlist.repaint();
        }

        assignedList.repaint();
    }

    /**
     * Copies the model into a JGL Array, sorts it with a LessString ordering, and rewrites the
     * model in that order. The elements are expected to be Strings, and equal names stay as
     * duplicates.
     */
    private void sortList(DefaultListModel list) {
        Object tn = null;

        Array array = new Array();

        Enumeration listEnum = list.elements();
        while (listEnum.hasMoreElements()) {
            array.add(listEnum.nextElement());
        }

        Sorting.sort(array, new LessString());

        Enumeration arrayEnum = array.elements();
        list.removeAllElements();
        while (arrayEnum.hasMoreElements()) {
            list.addElement(arrayEnum.nextElement());
        }
    }

    // --------------------------------------------------------------------
    // Action and List Selection Event handling
    // --------------------------------------------------------------------

    // see ActionListener
    public void actionPerformed(ActionEvent event) {
        Object tn = null;
        JButton button = (JButton)event.getSource();

        // Events from any other source return before the button and OK state is changed.
        if (button == addButton) {
            moveToAssigned();
        } else if (button == removeButton) {
            removeFromAssigned();
        } else {
            return;
        }

        // The moved entries were the selection, so the pressed button stays disabled until a new
        // selection enables it again.
        button.setEnabled(false);

        setOkApplyButtons();
    }

    // see ListSelectionListener
    public void valueChanged(final ListSelectionEvent event) {
        Object tn = null;
        setListButtons(event);
    }

    // see CPanelBaseHandler
    public void cleanup() {
        Object tn = null;

        super.cleanup();

        // Expects afterPanelBuilt to have run, since the models, lists and buttons are used
        // without null checks. Removing the listeners stops the widgets from calling this handler.
        assignedNodes.removeAllElements();
        availableNodes.removeAllElements();
        assignedNodes = null;
        availableNodes = null;

        assignedList.removeListSelectionListener(this);
        availMSlist.removeListSelectionListener(this);

        addButton.removeActionListener(this);
        removeButton.removeActionListener(this);

        if (assignedListScrollPane != null) {
            assignedListScrollPane.removeAll();
            assignedListScrollPane = null;
        }

        if (availMSlistScrollPane != null) {
            availMSlistScrollPane.removeAll();
            availMSlistScrollPane = null;
        }

        bundle = null;
        basePane = null;
        addButton = null;
        removeButton = null;
        okButton = null;
        applyButton = null;
        thePool = null;
    }
}
