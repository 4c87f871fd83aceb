package candle.fw.pres.dialogs;

import candle.fw.model.Attribute;
import candle.fw.model.PBasedTable;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.resources.KfwBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * A modal dialog that lets the user pick attributes of the catalog: a combo of attribute groups
 * and the list of the chosen group's attributes, by caption. The groups offered are the group list
 * given, else every group with attributes meeting the affinity; a group restriction keeps only
 * that group. Attributes already in use (the preselects) are shown but can't be picked, nor can
 * a multiple-row attribute of another group once multiple-row attributes are not allowed. When
 * the groups are not shown, the attributes of all the offered groups are listed together.
 * <p>
 * Use: construct, set the options, {@link #run}, then {@link #getSelectedAttributes}.
 */
public class AttributeSelectionDialog extends DialogAdapter implements ItemListener
{
    static Unit unit = null;

    /**
     * Constructs the dialog for an affinity.
     *
     * @param frame    the parent frame
     * @param affinity the affinity the attributes must meet
     * @param table    the table the attributes are for, or null
     */
    public AttributeSelectionDialog(Frame frame, String affinity, PBasedTable table)
    {
        this(frame, affinity, table, false);
    }

    /**
     * Constructs the dialog for an affinity.
     *
     * @param frame    the parent frame
     * @param affinity the affinity the attributes must meet
     * @param table    the table the attributes are for, or null
     * @param isQuery  true when the attributes are for a query
     */
    public AttributeSelectionDialog(Frame frame, String affinity, PBasedTable table, boolean isQuery)
    {
        super(frame, true, EditButtonPanel.OK_CANCEL, false);
        this.affinity = affinity;
        this.isQuery = isQuery;
        setTitle(bundle.getString("ATTRSELECT"));
        setResizable(true);
    }

    /** Only one attribute may be picked. */
    public void setSingleSelectionMode()
    {
        singleSelection = true;
    }

    /** Offers these groups (Strings), in this order. */
    public void setGroupList(Array groups)
    {
        groupList = new Array();
        addToGroupList(groups);
    }

    /** Adds the groups not offered yet. */
    public void addToGroupList(Array groups)
    {
        for (Enumeration e = groups.elements(); e.hasMoreElements(); )
        {
            Object group = e.nextElement();
            if (!groupList.contains(group))
            {
                groupList.add(group);
            }
        }
    }

    /** Shows the group chooser. */
    public void setGroups()
    {
        setGroups(true);
    }

    /**
     * @param show false to list the attributes of all the offered groups without a group chooser
     */
    public void setGroups(boolean show)
    {
        showGroups = show;
    }

    /**
     * Offers only one group.
     *
     * @param group     the group
     * @param fromTable true when the group is that of the table's columns, false when it is the
     *                  situation's own
     */
    public void setGroupRestriction(String group, boolean fromTable)
    {
        groupRestriction = group;
    }

    /** At most count attributes may be picked. */
    public void setNumberSelectable(int count)
    {
        numberSelectable = count;
    }

    /** Any number of attributes may be picked. */
    public void setAllSelectable()
    {
        numberSelectable = -1;
    }

    /**
     * @param allowed false when multiple-row attributes of other groups may not be picked
     * @param group   the group whose attributes stay allowed
     */
    public void setMultiRowAllowed(boolean allowed, String group)
    {
        multiRowAllowed = allowed;
        multiRowGroup = group;
    }

    /** Attributes in use, as Pairs of group and caption: shown but not offered again. */
    public void setPreselects(Array preselects)
    {
        this.preselects = preselects;
    }

    /**
     * Fills the dialog and shows it; a modal dialog returns once the user has closed it.
     */
    public void run()
    {
        groupCombo = new JComboBox();
        Array groups = groupList.size() > 0 ? groupList
            : Attribute.getAttributeGroupNamesWithConstraints(affinity, null, isQuery);
        for (Enumeration e = groups.elements(); e.hasMoreElements(); )
        {
            Object group = e.nextElement();
            if (groupRestriction == null || groupRestriction.equals(group))
            {
                groupCombo.addItem(group);
            }
        }
        groupCombo.addItemListener(this);
        attributes = new DefaultListModel();
        attributeList = new JList(attributes);
        attributeList.setSelectionMode(singleSelection ? ListSelectionModel.SINGLE_SELECTION
                                       : ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        attributeList.setCellRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index,
                                                          boolean selected, boolean focus)
            {
                Attribute a = (Attribute) value;
                super.getListCellRendererComponent(list, a.getProperty("-16009"), index, selected, focus);
                setEnabled(selectable(a));
                return this;
            }
        });
        if (showGroups)
        {
            getClientPane().add(groupCombo, BorderLayout.NORTH);
        }
        getClientPane().add(new JScrollPane(attributeList), BorderLayout.CENTER);
        listAttributes();
        getWindow().pack();
        getWindow().setLocationRelativeTo(getWindow().getOwner());
        setVisible(true);
    }

    /** Lists the attributes of the chosen group, or of every offered group. */
    private void listAttributes()
    {
        attributes.clear();
        for (int i = 0; i < groupCombo.getItemCount(); i++)
        {
            Object group = groupCombo.getItemAt(i);
            if (!showGroups || group.equals(groupCombo.getSelectedItem()))
            {
                Array inGroup = Attribute.getAttributesInGroup(affinity, (String) group, false);
                for (Enumeration e = inGroup.elements(); e.hasMoreElements(); )
                {
                    attributes.addElement(e.nextElement());
                }
            }
        }
    }

    /** @return false for an attribute in use, or a multiple-row one that is not allowed */
    private boolean selectable(Attribute attribute)
    {
        Object group = attribute.getProperty("-16000");
        if (!multiRowAllowed && attribute.isMultiRowTable() && !group.equals(multiRowGroup))
        {
            return false;
        }
        return preselects == null
            || !preselects.contains(new Pair(group, attribute.getProperty("-16009")));
    }

    /**
     * Lists the attributes of the group chosen.
     */
    public void itemStateChanged(ItemEvent e)
    {
        if (e.getStateChange() == ItemEvent.SELECTED)
        {
            listAttributes();
        }
    }

    /**
     * Keeps the attributes picked, when they may be picked, and closes.
     */
    public void editOK(EditEvent event)
    {
        Vector picked = new Vector();
        Object[] values = attributeList.getSelectedValues();
        for (int i = 0; i < values.length; i++)
        {
            if (selectable((Attribute) values[i]))
            {
                picked.addElement(values[i]);
            }
        }
        if (numberSelectable >= 0 && picked.size() > numberSelectable)
        {
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        selected = picked;
        end();
    }

    /**
     * Closes without a choice.
     */
    public void editCancel(EditEvent event)
    {
        selected = null;
        end();
    }

    /**
     * @return the attributes picked, or null when the dialog was cancelled or not run
     */
    public Vector getSelectedAttributes()
    {
        return selected;
    }

    /**
     * Closes the window; the attributes picked stay available.
     */
    public void cleanup()
    {
        if (groupCombo != null)
        {
            groupCombo.removeItemListener(this);
        }
        super.cleanup();
        setVisible(false);
        close();
    }

    private static final Bundle bundle = KfwBundle.getBundle();

    private final String affinity;
    private final boolean isQuery;
    private boolean singleSelection;
    private boolean showGroups = true;
    private Array groupList = new Array();
    private String groupRestriction;
    private int numberSelectable = -1;
    private boolean multiRowAllowed = true;
    private String multiRowGroup;
    private Array preselects;
    private JComboBox groupCombo;
    private DefaultListModel attributes;
    private JList attributeList;
    private Vector selected;
}
