package candle.fw.pres.dialogs;

import candle.fw.model.PBased;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PropertySet;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.panel.CPanelDialog;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

/**
 ** Handler for the Other Query Options subsection.
 */
public class OtherQueryOptionsHandler extends CPanelBaseHandler
                                      implements KfwIds {

   private static Unit unit = null;

   private CPanel cPanel = null;

   private Bundle bundle;
   private JPanel rootPanel;
   private PBasedPanelDataPool thePool;
   private JLabel nameLabel = null;
   private JLabel valueLabel = null;
   private JButton addButton = null;
   private JButton editButton = null;
   private JButton removeButton = null;
   private JButton sourceButton = null;
   private JScrollPane scroller = null;
   private JTable constraintsList = null;

   private ActionListener buttonListener = null;

   private String selectedConstraintName;
   private String selectedConstraintValue;

   /**
    * Static, so every instance shares one list. getConstraintsList returns whatever the most
    * recent getData of any instance built, and any instance's cleanup clears it.
    */
   private static Array parma = null;

   // parma string format constants
   private static final String PARMA_STRING = "SYSTEM.PARMA";
   /**
    * Parma strings put this char around both the name and the value. getParmaValue finds the
    * value from the last one by the length that follows it, and getParmaName the name before it.
    */
   private static final char QUOTE = '\"';
   private static final String COMMA = ",";
   private static final String LEFT_PARAN = "(";
   private static final String RIGHT_PARAN = ")";
   private static final String VALUE = "VALUE";
   private static final String AND = "AND";
   private static final String STRING = "String";

   /**
    ** No-argument constructor
    */
   public OtherQueryOptionsHandler()
   {

      bundle = KfwBundle.getBundle();

   }

   /**
    ** This method is implemented and called by the framework. Delegates
    ** call to <CODE>super.beforePanelBuilt()</CODE>
    */
   public void beforePanelBuilt(CPanelDialog pdlg)
   {

      // invoke super before panel built method.
      super.beforePanelBuilt(pdlg);

   }

   /**
    ** This method is implemented and called by the framework. It
    ** delegates call to <CODE>super.afterPanelBuilt</CODE>. It also
    ** initializes the following:
    **
    ** <BR>
    ** <UL>
    ** <LI> the root panel that was defined in the cPanel tree
    ** <LI> the labels that were defined in the cPanel tree
    ** <LI> the <CODE>Add a New Constraint</CODE> button
    ** <LI> the <CODE>Edit an Existing Constraint</CODE> button
    ** <LI> the <CODE>Remove Selected Constraint</CODE> button
    ** <LI> the defined <CODE>scroller</CODE> scroll pane and the table
    **      containing the available constraints
    **
    ** </UL>
    ** <BR>
    ** The method then formats the <CODE>constraintsList</CODE> table
    ** by doing the following:
    **
    ** <BR>
    ** <UL>
    ** <LI> Creating two columns (named <CODE>Name</CODE> and
    **      <CODE>Value</CODE>) by customizing the table model
    ** <LI> Making the table columns resize to fit the table width
    ** <LI> Associating the <CODE>constraintsList</CODE> selection
    **      model with a ListSelectionListener
    ** <LI> Associating the <CODE>Add a Constraint</CODE>,
    **      <CODE>Edit Selected Constraint</CODE> and
    **      <CODE>Remove Selected Constraint</CODE> buttons with the
    **      ActionListener
    ** <LI> Disabling the <CODE>Edit Selected Constraint</CODE> and
    **      <CODE>Remove Selected Constraint</CODE> buttons
    ** </UL>
    ** <BR>
    */
   public void afterPanelBuilt()
   {

      String[] columnNamesArray = null;

      // invoke super afterPanelBuilt() method.
      super.afterPanelBuilt();

      // assign embedded panel
      cPanel = tPanel();

      // assign the base panel
      rootPanel = (JPanel) cPanel.getComponent("Root");

      // assign the name label.
      nameLabel = (JLabel) cPanel.getComponent("Name");

      // assign the value label.
      valueLabel = (JLabel) cPanel.getComponent("Value");

      // assign the add button
      addButton = (JButton) cPanel.getComponent("Add_Button");

      // assign the edit button.
      editButton = (JButton) cPanel.getComponent("Edit_Button");

      // assign the remove button.
      removeButton = (JButton) cPanel.getComponent("Remove_Button");

      // assign the scroll pane holding the table
      scroller =
               (JScrollPane) cPanel.getComponent("JScrollPane");

      // assign the table that is used to add constraints
      constraintsList =
                      (JTable) cPanel.getComponent("ConstraintsList");

      // create columns
      columnNamesArray = new String[2];
      columnNamesArray[0] = "Name";
      columnNamesArray[1] = "Value";

      // make table columns fit the table width
      constraintsList.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

      // make sure the row selected remains highlighted
      constraintsList.setRowSelectionAllowed(true);

      // customize the model for a read-only table
      constraintsList.setModel(new CustomTableModel(this, columnNamesArray,
                                                    0));

      // add a selection listener so that we can program the buttons
      constraintsList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
         // This fires on every selection change, including the one caused by removing a row, so
         // Edit and Remove stay enabled only while a row is selected.
         public void valueChanged(ListSelectionEvent e) {
            syncButtons();
         }
      });

      // assign button listener
      buttonListener = new ActionListener()
      {

         public void actionPerformed(ActionEvent e)
         {
            Component source = (Component) e.getSource();
            if (source == addButton)
            {
               addConstraint();
            }
            else if (source == editButton)
            {
               editConstraint();
            }
            else if (source == removeButton)
            {
               removeConstraint();
            }

         }

      };

      // add the action listener
      addButton.addActionListener(buttonListener);

      // add the action listener
      editButton.addActionListener(buttonListener);

      // add the action listener
      removeButton.addActionListener(buttonListener);

      //disable edit and remove buttons
      editButton.setEnabled(false);
      // editConstraint and removeConstraint both act on getSelectedRow, so these buttons stay off
      // until a row is selected.
      removeButton.setEnabled(false);

      // all components have been added to the panel at this point. So, repack
      // using new width and height.
      cPanel.invalidate();
      cPanel.validate();
      cPanel.repaint();

   }

   /**
    ** Syncronizes button state
    */
   private void syncButtons() {

     // getSelectedRow is -1 when nothing is selected.
     if (constraintsList.getSelectedRow() >= 0) {
       editButton.setEnabled(true);
       removeButton.setEnabled(true);
     } else {
       editButton.setEnabled(false);
       removeButton.setEnabled(false);
     }

   }

   // Inner class for a read-only table model
   private static class CustomTableModel extends DefaultTableModel {

      private final OtherQueryOptionsHandler outer;

      public CustomTableModel(OtherQueryOptionsHandler oqoh, String[] colArray, int dimension) {
         super(colArray, dimension);
         outer = oqoh;
      }

      public boolean isCellEditable(int row, int column) {
         return (false);
      }

   }

   /**
    ** Opens up dialog for specifying constraints name and values
    */
   public void addConstraint()
   {

      QueryConstraintsDialog queryConstraintsDialog = null;
      String selectedName = null;
      String selectedValue = null;

      // assign a temporary owner var
      sourceButton = addButton;

      // The dialog edits thePool directly, so on OK the entered name and value are read back from
      // thePool below.
      queryConstraintsDialog = new QueryConstraintsDialog((Container)SwingUtilities.getRoot(sourceButton), sourceButton,
                                                          bundle.getString("KFWc0098f"),
                                                          thePool);

      // The dialog is modal, so this call returns only after OK or Cancel, and okPressed can be
      // checked next.
      queryConstraintsDialog.setVisible(true);

      // process the user response
      if (queryConstraintsDialog.okPressed())
      {


         selectedName = (String) thePool.getCurrentValue("Name");
         selectedValue = (String) thePool.getCurrentValue("Value");

         // A null name or value adds nothing; empty strings are filtered in addToConstraintsList.
         if ((selectedName != null) &&
             (selectedValue != null))
         {

            addToConstraintsList(selectedName,
                                 selectedValue);

         }

      }

      // free resources
      queryConstraintsDialog.cleanup();

   }

   /**
    ** Displays modal dialog box for updating the selected constraint
    */
   public void editConstraint()
   {

      QueryConstraintsDialog queryConstraintsDialog = null;
      PBasedPanelDataPool constraintsPool = null;
      String selectedName = null;
      String selectedValue = null;
      String newName = null;
      String newValue = null;

      // A separate pool keeps edits out of thePool. It is seeded from the selected row so the
      // dialog opens showing the current name and value.
      constraintsPool = new PBasedPanelDataPool();
      sourceButton = editButton;
      selectedName =
                   (String) constraintsList.getModel().getValueAt(constraintsList.getSelectedRow(),
                                                                  0);
      selectedValue =
                    (String) constraintsList.getModel().getValueAt(constraintsList.getSelectedRow(),
                                                                   1);


      if (selectedName != null) {
         constraintsPool.setInitialValue("Name", selectedName);
      }

      if (selectedValue != null) {
         constraintsPool.setInitialValue("Value", selectedValue);
      }

      queryConstraintsDialog =
                             new QueryConstraintsDialog((Container)SwingUtilities.getRoot(sourceButton),
                                                        sourceButton,
                                                        bundle.getString("KFWc0098g"),
                                                        constraintsPool);

      queryConstraintsDialog.setVisible(true);

      // process the user response
      if (queryConstraintsDialog.okPressed())
      {

         newName =
                                (String) constraintsPool.getCurrentValue("Name");
         newValue =

         (String) constraintsPool.getCurrentValue("Value");

         // Editing is remove-then-add. The selection has not changed while the modal dialog was
         // open, so the edited row is removed and the new one is appended at the end of the table.
         // If the new name or value is null or empty, the constraint is simply removed.
         removeConstraint();

         if ((newName != null) &&
             (newValue != null))
         {

            addToConstraintsList(newName,
                                 newValue);

         }

      }

      // free resources
      queryConstraintsDialog.cleanup();

   }

   /**
    ** Removes the selected constraint in <CODE>constraintsList
    ** </CODE> table.
    */
   public void removeConstraint()
   {

      DefaultTableModel dtm = null;

      // remove the selected constraint from the list.
      dtm = (DefaultTableModel) constraintsList.getModel();
      // This needs a selected row; the buttons leading here are enabled only then.
      dtm.removeRow(constraintsList.getSelectedRow());
      constraintsList.setModel(dtm);
      // Removing the selected row clears or moves the selection, so button state is checked again.
      syncButtons();

   }

   /**
    ** Adds new constraint and its value to the list
    */
   public void addToConstraintsList(String nameOfConstraint,
                                    String constraintValue)
   {

      DefaultTableModel dtm = null;
      Object rowData[] = null;

      // add the constraint and constraint value to the table.
      if (!(nameOfConstraint.equals("")) && !(constraintValue.equals("")))
      {

         dtm = (DefaultTableModel) constraintsList.getModel();
         rowData = new Object[2];

         rowData[0] = nameOfConstraint;
         rowData[1] = constraintValue;

         dtm.addRow(rowData);


         constraintsList.setModel(dtm);
         syncButtons();

      }

   }

   
   /**
    ** This method is implemented and called by the framework. It
    ** delegates <CODE>super.setData(Object)</CODE>. It also populates
    ** the <CODE>constraintsList</CODE> table with the <CODE>
    ** Other Query Options</CODE> data from the data pool.
    */
   public void setData(Object data)
   {

      DefaultTableModel dtm = null;
      Enumeration elements = null;
      PBased PB = null;
      Sequence cl = null;
      Object rowData[] = null;

      if (data instanceof PBasedPanelDataPool)
      {

         thePool = (PBasedPanelDataPool) data;

         super.setData(data);

      }

      // list constraints to the right of the add/edit/remove buttons
      // assign the table model to a local var
      dtm = (DefaultTableModel) constraintsList.getModel();
      // One array is reused for every row. DefaultTableModel.addRow copies the values into a new
      // row vector, so later writes do not change rows already added.
      rowData = new Object[2];
      // The pool entry "-17025" is expected to be a Sequence of PBased objects, each holding under
      // "-17019" a parma string in the form built by getCurrentParmaValue. New rows are appended
      // to whatever the table already holds.
      cl = (Sequence) thePool.getCurrentValue("-17025"); // get the list of constraints
      if (cl != null)
      {

         elements = cl.elements();

         if (elements != null)
         {

            while (elements.hasMoreElements())
            {
               PB = (PBased) elements.nextElement();
               // the -17019 property of PBased holds the parma string
               rowData[0] =
               getParmaName((String) PB.getProperty("-17019"));
               rowData[1] =
               getParmaValue((String) PB.getProperty("-17019"));
               dtm.addRow(rowData);

            }

         }

         // set the first constraint to be the selected one
         if (dtm.getRowCount() > 0)
            constraintsList.getSelectionModel().setSelectionInterval(0, 0);

         // set the data to be the constraints data
         constraintsList.setModel(dtm);

      }

   }


   /**
    ** Parses a parma string and returns the text between its first
    ** pair of quotes (the name of the parma)
    */
   private String getParmaName(String parma) {

      int startIndex = 0;
      int endIndex = 0;

      // For SYSTEM.PARMA("abc","xyz",3) the first quote is at 13, and the name ends at 17, three
      // before the value, giving "abc". The builder writes names and values without escaping, so
      // the name is bounded by the value rather than by the next quote.
      startIndex = parma.indexOf(QUOTE, 0);
      endIndex = parma.lastIndexOf(QUOTE) - getParmaValue(parma).length() - 3;

      return (parma.substring(startIndex+1, endIndex));

   }

   /**
    ** Parses a parma string and returns the text between its second
    ** pair of quotes (the value of the parma)
    */
   private String getParmaValue(String parma) {

      int startIndex = 0;
      int endIndex = 0;

      // The value ends at the last quote and is as long as the third argument says; for
      // SYSTEM.PARMA("abc","xyz",3) that is "xyz".
      endIndex = parma.lastIndexOf(QUOTE);
      startIndex = endIndex - Integer.parseInt(parma.substring(endIndex + 2, parma.lastIndexOf(RIGHT_PARAN)));

      return (parma.substring(startIndex, endIndex));

   }

   /**
    ** This method is implemented and called by the framework. It
    ** delegates call to <CODE>super.getData()</CODE>
    */
   public void getData() {

     super.getData();

     // Snapshots the table into the static list served by getConstraintsList. Later table changes
     // are not seen there until getData runs again.
     parma = this.getCurrentParmaValue();

   }

   /**
    ** Method to return the list of constraints
    */
   public static Array getConstraintsList() {

     return (parma);

   }

   
   /**
    ** Method to construct parma value for use with <CODE>SYSTEM.PARMA
    ** </CODE>
    */
   private Array getCurrentParmaValue() {

      Array parmaList = null;
      PropertySet ps = null;
      StringBuffer parma = null;
      int constraintValLen = 0;
      String nameOfConstraint = null;
      String constraintValue = null;
      
      // retrieve the data and construct a list of property sets

      parmaList = new Array();

      // if the table has at least one row in it, build a parma string
      // for each row
      if (constraintsList.getRowCount() >= 1)  {
         // One PropertySet is built per table row, in table order.
         for (int i=0; i < constraintsList.getRowCount(); i++) {
            ps = new PropertySet();
            nameOfConstraint =
            (String) constraintsList.getModel().getValueAt(i, 0);
            constraintValue =
            (String) constraintsList.getModel().getValueAt(i, 1);
            // The value's length is written as the third argument: name "abc" and value "xyz" give
            // SYSTEM.PARMA("abc","xyz",3).
            constraintValLen = constraintValue.length();

            parma = new StringBuffer();
            parma.append(PARMA_STRING).append(LEFT_PARAN).append(QUOTE).append(nameOfConstraint).append(QUOTE).
            append(COMMA).append(QUOTE).append(constraintValue).append(QUOTE).append(COMMA).
            append(constraintValLen).append(RIGHT_PARAN);

            // "-17019" is the key setData reads the parma string back from.
            ps.putProperty("-17019", parma.toString());
            ps.putProperty("-17024", STRING);
            ps.putProperty("-17018", "");
            ps.putProperty("-17017", "");
            ps.putProperty("-17016", VALUE);

            // join with AND to the next constraint, except for the last one
            if ((constraintsList.getRowCount() > 1) && (i < constraintsList.getRowCount()-1))
               ps.putProperty("-17008", AND);
            else
               ps.putProperty("-17008", "");

            parmaList.add(ps);

         }

      }  // end if statement

   // An empty table yields an empty Array, never null.
   return (parmaList);

   }

   /**
    ** Performs all clean up operations for this components and all of it's
    ** subcomponents.
    */
   public void cleanup()
   {

      // The listener exists only if afterPanelBuilt ran; this check skips detaching it otherwise.
      if (buttonListener != null)
      {

         addButton.removeActionListener(buttonListener);
         editButton.removeActionListener(buttonListener);
         removeButton.removeActionListener(buttonListener);
         buttonListener = null;

      }

      if (cPanel != null)
         cPanel.cleanup();
      cPanel = null;
      thePool = null;
      bundle = null;
      rootPanel = null;
      nameLabel = null;
      valueLabel = null;
      addButton = null;
      editButton = null;
      removeButton = null;
      scroller = null;
      constraintsList = null;
      // Clears the shared static list, so getConstraintsList returns null for all callers until
      // the next getData.
      parma = null;

      super.cleanup();

   }
}
