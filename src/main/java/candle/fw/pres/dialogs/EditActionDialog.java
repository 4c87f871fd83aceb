package candle.fw.pres.dialogs;

import candle.fw.model.Attribute;
import candle.fw.model.MutablePBased;
import candle.fw.model.Operation;
import candle.fw.model.OperationObserver;
import candle.fw.model.PBased;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertyContextPool;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.pres.DeviceMap;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.WindowAdapter;
import candle.fw.pres.Workspace;
import candle.fw.pres.adapters.TableAdapter;
import candle.fw.pres.adapters.TableModelAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.util.FailedOperationException;
import candle.kjr.JR_Utility;
import candle.kjr.help.HelpManager;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.PanelDataPool;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.FixedLengthTextArea;
import candle.kjr.swing.FixedLengthTextField;
import candle.kjr.trace.Unit;
import candle.kjr.util.Affinity;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.HashMap;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Make a dialog to edit/delete/define a command table action.
 */
public class EditActionDialog extends DialogAdapter
{
  private static Unit unit = null;

  /** The command table name used in requests */
  public static final String CCT = "CCT-COMMAND_TABLE";

  private static final String OP_ADD = "ADD";
  private static final String OP_UPDATE = "UPD";
  private static final String OP_DELETE = "DEL";

  /**
   * Kept equal to the name field limit set in EditActionPanelHandler.
   */
  private static final int MAX_NAME_LENGTH = 16;

  /**
   * Constructor
   * @param parent Parent view object
   * @param title Dialog title
   * @param properties The dialog properties
   */
  public EditActionDialog(Container parent, String title, Hashtable properties)
  {
    super(parent, true, 0, false);

    workspace = (Workspace)properties.get("WORKSPACE");
    adapter = (PresentationAdapter)properties.get("-4301");

    // Get the button panel
    EditButtonPanel buttonPanel = getButtonPanel();

    // Create a delete action button
    deleteButton = new JButton(bundle.getString("KFWv0006"));
    deleteButton.setMnemonic(bundle.getMnemonic("KFWv0006"));

    // Set the buttons on the panel
    Array buttons = new Array();
    buttons.add(new Integer(1));
    buttons.add(new Integer(2));
    buttons.add(deleteButton);
    buttons.add(new Integer(8));
    buttonPanel.setButtonPanel(buttons);

    // Set the dialog title
    setTitle(title);

    // Set the dialog size
    setSize(DeviceMap.deviceToWorld(new Dimension(500, 300)));
    setResizable(true);

    // Load the contents of this dialog
    panel = loadPanel();
    // Without a panel the dialog cannot work, so construction fails instead of showing an empty
    // window.
    if (panel != null)
    {
      // Add content to dialog
      getClientPane().add(panel, BorderLayout.CENTER);

      // Add component listeners to form view components
      registerComponentListeners();

      // Sync the OK button
      syncOK();

      // Make sure the dialog appears centered
      Toolkit kit = dialog.getToolkit();
      Dimension size = kit.getScreenSize();

      // Centres on the screen, e.g. screen width 1024 and window width 500 give x = 262.
      dialog.setLocation((size.width - this.getWindow().getSize().width) / 2, (size.height - this.getWindow().getSize().height) / 2);
    }
    else
    {
      throw(new FailedOperationException());
    }
  }

  /**
   * Make sure the component xtras, ie: handlers are correctly created.
   */
  public void registerComponentListeners()
  {
    // Declare locals
    KeyListener keyListener = null;

    // Add component listeners that are not handled by the component-data mapper
    if (panel != null)
    {
      // Add a key listener to the name and action fields
      if (this.keyListener == null)
      {
        keyListener = new KeyListener()
        {
          public void keyTyped(KeyEvent event)
          {
          }

          public void keyPressed(KeyEvent event)
          {
          }

          public void keyReleased(KeyEvent event)
          {
            // Runs on key release, so the field text already includes the keystroke. Text changes
            // made without key events, as in insertSymbol, call syncOK themselves.
            syncOK(); // Sync OK button
          }
        };

        if (nameField != null)
        {
          nameField.addKeyListener(keyListener);
        }
        if (actionField != null)
        {
          actionField.addKeyListener(keyListener);
        }

        this.keyListener = keyListener;
      }

      // Add an action listener to the insert symbol button
      if (insertSymbolButtonActionListener == null)
      {
        insertSymbolButtonActionListener = new ActionListener()
        {
          public void actionPerformed(ActionEvent event)
          {
            insertSymbol();
          }
        };
        if (insertSymbolButton != null)
        {
          insertSymbolButton.addActionListener(insertSymbolButtonActionListener);
        }
      }
    }
  }

  /**
   * Make sure the component xtras, ie: handlers are correctly removed.
   */
  public void deregisterComponentListeners()
  {
    // Remove component listeners added to visual components
    if (panel != null)
    {
      // Remove the key listener from the name and action fields
      if (this.keyListener != null)
      {
        if (nameField != null)
        {
          nameField.removeKeyListener(this.keyListener);
        }
        if (actionField != null)
        {
          actionField.removeKeyListener(this.keyListener);
        }

        this.keyListener = null;
      }

      // Remove the action listener from the insert symbol button
      if (insertSymbolButtonActionListener != null)
      {
        if (insertSymbolButton != null)
        {
          insertSymbolButton.removeActionListener(insertSymbolButtonActionListener);
        }
        this.insertSymbolButtonActionListener = null;
      }
    }
  }

  /**
   * Handle the OK button pressed
   */
  public void editOK(EditEvent event)
  {
    // Set busy cursor
    UIFeedbackMgr.setForegroundBusy((Component)getComponent(), true);

    // Disable the entire window
    JR_Utility.setEnabled(this.getWindow(), false);

    // Update the selected action with new data
    saveData();

    // Save action(s)
    saveActions();

    // Reset cursor to normal operation
    UIFeedbackMgr.setForegroundBusy((Component)getComponent(), false);

    // Close the dialog
    editCancel(event);
  }

  /**
   * Handle an action event received
   */
  public void editAction(EditEvent event)
  {
    // Handle specific source events
    if (event.getContext() == deleteButton)
    {
      // Set busy cursor
      UIFeedbackMgr.setForegroundBusy((Component)getComponent(), true);

      // Disable the entire window
      JR_Utility.setEnabled(this.getWindow(), false);

      // Save the operation
      operation = OP_DELETE;

      // Save the data
      saveData();

      // Save action(s)
      saveActions();

      // Reset cursor to normal operation
      UIFeedbackMgr.setForegroundBusy((Component)getComponent(), false);

      // Close the dialog
      editCancel(event);
    }
  }

  /**
   * Handle cancel request.
   */
  public void editCancel(EditEvent event)
  {
    end();
    close();
  }

  /**
   * Handle help request.
   */
  public void editHelp(EditEvent event)
  {
    HelpManager.loadTopic("kfw.dialog.editaction", null);
  }

  /**
   * Copy the panel values into the selected action and queue it as a change.
   */
  private void saveData()
  {
    // Declare locals
    String name, prefix, description, actionType, command;
    Enumeration values = null;

    // Commit display values into data model
    panel.getData();

    // Get name value
    name = (String)panelDataPool.getCurrentValue("-1022");
    // initializeActionPanel stored the nodelist prefix under "-10102" when it split the name, so
    // it is reattached here, e.g. "AB~" + "backup" gives "AB~backup". The property is removed
    // afterwards so a second save cannot add the prefix twice.
    prefix = (String)selectedModel.getProperty("-10102");
    if (prefix != null)
    {
      name = prefix + name;
      selectedModel.removeProperty("-10102");
    }

    selectedModel.putProperty("CCT.NAME", name);

    // Get the description
    description = (String)panelDataPool.getCurrentValue("-1023");

    selectedModel.putProperty("CCT.DESC", description);

    // Get the action type
    actionType = (String)panelDataPool.getCurrentValue("-11025");

    // Get the action prefix
    prefix = null;
    // Choosing the no-prefix entry, or no entry, leaves the command without a prefix. Otherwise
    // the first prefix mapped to the chosen application name is put in front of the command.
    if (actionType != null && !actionType.equals(bundle.getString("KFWi0004")))
    {
      values = actionTypeMap.values(actionType);
      if (values.hasMoreElements())
      {
        prefix = (String)values.nextElement();
      }
    }

    // Get command
    command = (String)panelDataPool.getCurrentValue("-11000");

    // Build final command string with nodelist prefix applied (if any)
    if (prefix != null)
    {
      command = prefix + command;
    }

    selectedModel.putProperty("CCT.CMD", command);

    // Put the action as a change requested on the action change list
    putAction(selectedModel);
  }

  /**
   * Reset and release objects in memory and prepare for
   * disposal by the garbage collector.
   */
  public void cleanup()
  {
    // Cleanup
    super.cleanup();

    if (panel != null)
    {
      panel.cleanup();
    }

    if (keyListener != null)
    {
      if (nameField != null)
      {
        nameField.removeKeyListener(keyListener);
      }
      if (actionField != null)
      {
        actionField.removeKeyListener(keyListener);
      }
    }

    if (insertSymbolButtonActionListener != null)
    {
      if (insertSymbolButton != null)
      {
        insertSymbolButton.removeActionListener(insertSymbolButtonActionListener);
      }
    }

    workspace = null;
    adapter = null;
    wsAffinity = null;
    panel = null;
    selectedModel = null;
    nameField = null;
    typeComboBox = null;
    actionField = null;
    keyListener = null;
    insertSymbolButton = null;
    insertSymbolButtonActionListener = null;
    panelDataPool = null;
    deleteButton = null;
  }

  /**
   * Sync OK button
   */
  private void syncOK()
  {
    // Declare locals
    boolean enabled = false;
    String nameString = null;
    String actionString = null;

    // Check that both the name and action fields have content
    nameString = (nameField != null) ? nameField.getText() : null;
    actionString = (actionField != null) ? actionField.getText() : null;

    // OK is enabled only when the name and the action both have non-blank text. Whitespace alone
    // counts as empty, and the description is optional.
    if (nameString != null && nameString.trim().length() > 0)
    {
      if (actionString != null && actionString.trim().length() > 0)
      {
        enabled = true;
      }
    }

    // Enable/disable OK button
    buttonPanel.setEnabled(1, enabled);
  }

  /**
   * Load the panel
   * @returns The panel which has been loaded
   */
  private CPanel loadPanel()
  {
    // Get the CPanel
    panel = bundle.getPanel("KFWi0002", false);

    if (panel != null)
    {
      // Get reference to components when there are no component-data mapping options
      nameField = (FixedLengthTextField)panel.getComponent("nameField");

      typeComboBox = (JComboBox)panel.getComponent("typeComboBox");

      actionField = (FixedLengthTextArea)panel.getComponent("actionField");

      // Reference insert symbol button
      insertSymbolButton = (JButton)panel.getComponent("insertSymbolButton");

      // Create the panel data pool
      panelDataPool = new PBasedPanelDataPool();

      wsAffinity = getWsAffinity();

      // Load combo box with node list data
      loadActionTypes(wsAffinity);

      // Load actions from backend source
      loadActions(wsAffinity);
    }

    return(panel);
  }

  /**
   * Load Action
   * @param affinity The affinity of the action to load
   */
  private void loadActions(String affinity)
  {
    // Declare locals
    PBasedRequest request = null;

    // Set busy cursor
    UIFeedbackMgr.setForegroundBusy((Component)getComponent(), true, true);

    try
    {
      // Create and execute a ccl action get request
      request = RequestFactory.makeRequest("COMMAND", 0, "COMMAND", CCT);
      // An empty or null affinity adds no constraint to the request.
      if (affinity != null && affinity.length() > 0)
      {
        request.putConstraint("-1032", affinity);
      }
      request.execute(new CommandTableLoadObserver(), 1);
    }
    catch (Exception exception)
    {
      UIFeedbackMgr.setForegroundBusy((Component)getComponent(), false, true);
    }
  }

  /**
   * Define an inner class to handle the get command table operation's returned event.
   */
  private class CommandTableLoadObserver implements OperationObserver
  {
    /**
     * Handle a returned event for this operation
     * @param operation The operation which is leaving this event
     */
    public void operationCompleted(Operation operation)
    {
      // Declare locals
      PBasedRequest request = null;
      PBasedTable table = null;
      Vector actionList = null;
      boolean closeDialog = false;

      try
      {
        // Remove the operation observers
        operation.removeOperationObserver();

        // Get the result
        request = (PBasedRequest)operation;
        table = (PBasedTable)request.getResult();

        // Build the action list
        actionList = buildActionList(table);

        // Prompt for action to define
        selectedModel = promptForSelectedAction(table, actionList);

        // A cancelled prompt closes the dialog
        if (selectedModel == null)
        {
          closeDialog = true;
          return;
        }

        // Initialize the action panel for the selected action
        initializeActionPanel(selectedModel);
      }
      catch (Exception exception)
      {
        // finally still runs after this return. It resets the cursor, releases the request and
        // closes the dialog.
        JOptionPane.showMessageDialog((Component)getComponent(), exception.toString());
        closeDialog = true;
        return;
      }
      finally
      {
        // Reset cursor to normal operation
        UIFeedbackMgr.setForegroundBusy((Component)getComponent(), false, true);

        // Cleanup
        if (operation != null)
        {
          ((PBasedRequest)operation).cleanup();
        }

        // Call the garbage collector
        JR_Utility.gc();

        // Close the dialog when no action was loaded
        if (closeDialog)
        {
          editCancel(null);
        }
      }
    }

    /**
     * Feedback for backend status
     * @param operation The operation which is leaving status
     */
    public void operationStatus(Operation operation)
    {
    }

    /**
     * Handle the event when an operation fails
     * @param operation The operation which has finished
     */
    public void operationFailed(Operation operation)
    {
      // Reset cursor to normal operation
      UIFeedbackMgr.setForegroundBusy((Component)getComponent(), false, true);

      // Cleanup
      if (operation != null)
      {
        ((PBasedRequest)operation).cleanup();
      }
    }

    /**
     * Handle the event when an operation is canceled
     * @param operation The operation which has been canceled
     */
    public void operationCanceled(Operation operation)
    {
      // Reset cursor to normal operation
      UIFeedbackMgr.setForegroundBusy((Component)getComponent(), false, true);

      // Cleanup
      if (operation != null)
      {
        ((PBasedRequest)operation).cleanup();
      }
    }
  }

  /**
   * Build the action list
   * @param table The PBasedTable to use as input
   * @returns The vector containing the list of actions
   */
  private Vector buildActionList(PBasedTable table)
  {
    // Declare locals
    Vector actionList = null;
    int rowCount = 0;
    int rowIndex = 0;
    Sequence row = null;
    PBasedTable.Row tableRow = null;
    PBasedModel action = null;

    // Initialize the action list
    actionList = new Vector();

    // Add a placeholder entry at index 0 for user convenience
    actionList.addElement(bundle.getString("KFWi0003"));

    if (table != null)
    {
      rowCount = table.getRowCount();
      for (rowIndex = 0; rowIndex < rowCount; rowIndex++)
      {
        // Make a pbased model object to represent this action
        row = table.getRow(rowIndex);
        tableRow = new PBasedTable.Row(table, row);
        action = new PBasedModel();
        action.setProperties(tableRow.getProperties());
        String actionName = (String)action.getProperty("CCT.NAME");

        // Add a pair to the action_list to map the name to the action
        actionList.addElement(new ListElement(new Pair(actionName.replace('~', '.'), action)));
      }
    }

    return(actionList);
  }

  /**
   * Prompt the user to select an action to work with
   * @param actionList Available actions to select from
   * @returns The selected action
   */
  private PBasedModel promptForSelectedAction(PBasedTable table, Vector actionList)
  {
    // Declare locals
    PBasedModel model = null;
    JScrollPane scrollPane = null;
    JList list = null;
    Object result = null;

    // Create a scrolled list of actions for the user to select from
    list = new JList(actionList);
    // Index 0 is preselected, so confirming without a choice creates a new action.
    list.setSelectedIndex(0);
    scrollPane = new JScrollPane(list);

    // Confirm the dialog
    if (JOptionPane.showConfirmDialog((Component)getComponent(), scrollPane, "Select Action", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
    {
      return(null);
    }

    // User has selected an action - get its selected value
    result = list.getSelectedValue();

    if (result instanceof ListElement)
    {
      operation = OP_UPDATE;
      model = (PBasedModel)((ListElement)result).getValue();
    }
    else
    {
      // Indicate creating the action
      operation = OP_ADD;

      // Disable the delete button
      deleteButton.setEnabled(false);

      // Since nothing is selected, it implies an add operation
      model = createAction();
    }

    return(model);
  }

  /**
   * Have the panel use these values
   * @param model The selected action represented as a PBasedModel
   */
  private void initializeActionPanel(PBased model)
  {
    // Declare locals
    String actionName = null;
    String description = null;
    String actionExpression = null;
    PropertySet panelData = new PropertySet();
    String actionPrefix = null;
    int index = -1;
    Enumeration actionPrefixes = null;
    int colonIndex = -1;
    String displayName = null;

    if (model != null)
    {
      // Set the title
      if (operation.equals(OP_ADD))
      {
        this.setTitle(bundle.getString("KFWa0008"));
      }
      else if (operation.equals(OP_UPDATE))
      {
        this.setTitle(bundle.getString("KFWa0007"));
      }

      // Set the name
      actionName = (String)model.getProperty("CCT.NAME");
      if (actionName != null)
      {
        // Strip off nodelist prefix
        index = actionName.lastIndexOf('~');
        if (index != -1)
        {
          // Extract the prefix
          actionPrefix = actionName.substring(0, index + 1);

          // Save the action prefix in the model for later retrieval
          ((MutablePBased)model).putProperty("-10102", actionPrefix);

          // Extract the display name
          actionName = actionName.substring(index + 1);
        }

        // Apply max allowed length
        if (actionName.length() > MAX_NAME_LENGTH)
        {
          actionName = actionName.substring(0, MAX_NAME_LENGTH);
        }

        panelDataPool.setInitialValue("-1022", actionName);
      }

      // Set the description
      description = (String)model.getProperty("CCT.DESC");
      panelDataPool.setInitialValue("-1023", description);

      // Set the command string
      actionExpression = (String)model.getProperty("CCT.CMD");

      // Strip off nodelist prefix sequence (if any)
      actionPrefix = null;
      // CCT.CMD must not be null here. createAction sets it to "" for new actions. The split is at
      // the first colon, e.g. "BC:ls -l" gives prefix "BC:" and expression "ls -l". This is the
      // same form processNodeList builds for actionTypeMap.
      colonIndex = actionExpression.indexOf(':');
      if (colonIndex != -1)
      {
        actionPrefix = actionExpression.substring(0, colonIndex + 1);
        actionExpression = actionExpression.substring(colonIndex + 1);
      }

      // Get display name for this action prefix
      displayName = null;
      if (actionPrefix == null)
      {
        displayName = bundle.getString("KFWi0004");
      }
      else
      {
        // Reverse lookup in actionTypeMap, from prefix back to application name. If no loaded node
        // type owns the prefix, displayName stays null and the combo gets no initial choice.
        actionPrefixes = actionTypeMap.keys(actionPrefix);
        if (actionPrefixes.hasMoreElements() == true)
        {
          // Get display name for this action prefix to use in the combo box
          displayName = (String)actionPrefixes.nextElement();
        }
      }

      panelDataPool.setInitialValue("-11025", displayName);
      panelDataPool.setInitialValue("-11000", actionExpression);
    }

    // Set data into panel
    panel.setData(panelDataPool);

    // Set focus and re-sync
    nameField.requestFocus();
    syncOK();
  }

  /**
   * Load the available action types from the managed systems list
   */
  private void loadActionTypes(String affinity)
  {
    // Declare locals
    PBasedRequest request = null;
    Affinity affinityObj = null;

    UIFeedbackMgr.setForegroundBusy((Component)getComponent(), true, true);

    try
    {
      // With no workspace affinity the request gets an empty string and no constraint. Otherwise
      // only the systems part of the affinity is sent as the constraint.
      if(affinity == null)
      {
        // Create the get nodes request
        request = RequestFactory.makeRequest(
          "MANAGEDSYSTEMS",
          0,
          "-16601",
          "");
      }
      else
      {
        // Create the get nodes request
        request = RequestFactory.makeRequest(
          "MANAGEDSYSTEMS",
          0,
          "-16601",
          affinity);
        // A malformed affinity throws here. The catch below only resets the cursor, and the combo
        // stays empty.
        affinityObj = new Affinity(affinity);

        request.putConstraint(
          "-1032",
          affinityObj.systems().toString());
      }

      // Make the service call
      request.execute(new NodeListLoadObserver(), 1);
    }
    catch (Exception exception)
    {
      UIFeedbackMgr.setForegroundBusy((Component)getComponent(), false, true);
    }
  }

  /**
   * Define an inner class to handle events from the get nodes service.
   */
  private class NodeListLoadObserver implements OperationObserver
  {
    /**
     * Handle completed node-list get operation.
     * @param operation Operation that is completed.
     */
    public void operationCompleted(Operation operation)
    {
      // Declare locals
      PBasedRequest request = null;
      PBased nodeList = null;

      try
      {
        // Remove the operation observers
        operation.removeOperationObserver();

        // Get the results
        request = (PBasedRequest)operation;
        nodeList = (PBased)request.getResult();

        if (nodeList != null)
        {
          // Process node list
          processNodeList(nodeList);
        }
      }
      catch (Exception exception)
      {
        // Thrown after finally has reset the cursor and cleaned up the request.
        throw(new FailedOperationException("Propagated node list load exception"));
      }
      finally
      {
        // Reset cursor to normal operation
        UIFeedbackMgr.setForegroundBusy((Component)getComponent(), false, true);

        // Cleanup
        if (operation != null)
        {
          ((PBasedRequest)operation).cleanup();
        }

        // Call the garbage collector
        JR_Utility.gc();
      }
    }

    /**
     * Feedback for backend status
     * @param operation The operation which is leaving status
     */
    public void operationStatus(Operation operation)
    {
    }

    /**
     * Handle the event when an operation fails
     * @param operation The operation which has finished
     */
    public void operationFailed(Operation operation)
    {
      // Reset cursor to normal operation
      UIFeedbackMgr.setForegroundBusy((Component)getComponent(), false, true);

      // Cleanup
      if (operation != null)
      {
        ((PBasedRequest)operation).cleanup();
      }
    }

    /**
     * Handle the event when an operation is canceled
     * @param operation The operation which has been canceled
     */
    public void operationCanceled(Operation operation)
    {
      // Reset cursor to normal operation
      UIFeedbackMgr.setForegroundBusy((Component)getComponent(), false, true);

      // Cleanup
      if (operation != null)
      {
        ((PBasedRequest)operation).cleanup();
      }
    }
  }

  /**
   * Parse property set list to extract the list of node names
   * @param pbased The result holding a list of propertyset objects
   */
  private void processNodeList(PBased pbased)
  {
    // Declare locals
    Sequence propertySetList = null;
    Enumeration list = null;
    Vector prompt = null;
    PropertySet properties = null;
    String applName = null;
    String applId = null;
    String commandIndicator = null;
    Affinity outer = null;
    Affinity inner = null;
    boolean addNullEntry = true;

    // Parse the property list looking for nodes under agent-control
    // that have TakeAction capability.
    if (pbased != null)
    {
      propertySetList = (Sequence)pbased.getProperty("-1043");
      if (propertySetList != null)
      {
        // Declare locals
        Affinity command_affinity = null;

        // Create a vector to hold the distinct applIds
        prompt = new Vector();
        outer = Affinity.getAffinity("Agent_TakeAction");
        command_affinity = Affinity.getAffinity("Agent_System_Command");
        list = propertySetList.elements();
        while (list.hasMoreElements())
        {
          properties = (PropertySet)list.nextElement();
          inner = null;
          try
          {
            // A node whose affinity cannot be parsed is skipped.
            inner =
              new Affinity((String)properties.getProperty("-1032"));
          }
          catch (Exception e)
          {
          }
          if (inner != null)
          {
            // Add command table type for Agent
            if (addNullEntry == true &&
              command_affinity.matchSubset(inner.features()) == true)
            {
              addNullEntry = false; // Make sure only done once
              prompt.addElement(bundle.getString("KFWi0004"));
            }
            if (outer.matchSubset(inner.features()) == true)
            {
              applName = inner.systems().getApplicationName();
              // Application names are de-duplicated, so only the first node seen for a name
              // supplies its prefix.
              if (prompt.contains(applName) == false)
              {
                prompt.addElement(applName);

                // Record mapping of application name to command prefix
                applId = inner.systems().getApplicationId();
                // Characters 1 and 2 of the application id, upper-cased, plus a colon, e.g. "abc"
                // gives "BC:". An id shorter than 3 characters throws here. NodeListLoadObserver
                // turns that into a FailedOperationException.
                commandIndicator =
                  applId.substring(1, 3).toUpperCase() + ":";
                actionTypeMap.add(applName, commandIndicator);
              }
            }
          }
        }
      }
    }

    // Add entries to the list box
    if ((prompt != null) && (prompt.isEmpty() == false))
    {
      list = prompt.elements();
      while (list.hasMoreElements())
      {
        // Items are added in the order they were first met while scanning the node list.
        typeComboBox.addItem(list.nextElement());
      }
    }
  }


  /**
   * Create a new ccl action
   * @returns The newly created action
   */
  private PBasedModel createAction()
  {
    // Declare locals
    PBasedModel model = null;
    Long timestamp = null;

    // Get the current time
    Date date = new Date();
    timestamp = new Long(date.getTime());

    // Create a new model which can be later used to initialize the panel
    model = new PBasedModel();
    // The key is built from the current time in milliseconds, e.g. a clock value of 1234 gives
    // "CNP_1234".
    model.putProperty("CCT.KEY", "CNP_" + timestamp.toString());
    model.putProperty("CCT.NAME", "");
    // Falls back to the systems part of the global affinity when the workspace has none.
    model.putProperty("CCT.AFFINITIES", (wsAffinity != null) ? wsAffinity : Affinity.globalAffinity().systems().toString());
    model.putProperty("CCT.VERSION", "");
    model.putProperty("CCT.ICON", "");
    model.putProperty("CCT.TABLES", "");
    model.putProperty("CCT.SECURITY", "");
    model.putProperty("CCT.DESC", "");
    model.putProperty("CCT.CMD", "");
    model.putProperty("CCT.RESERVED", "");

    // Return the newly created pbased object
    return(model);
  }

  /**
   * Insert a symbol at the caret position of the action field.
   */
  private void insertSymbol()
  {
    // Make sure the selected action is not null
    if (selectedModel != null)
    {
      // Get the selected action affinities
      String actionAffinity = (String)selectedModel.getProperty("CCT.AFFINITIES");

      // Use a default affinity if none is set
      if (actionAffinity == null || (actionAffinity != null && actionAffinity.length() == 0))
      {
        // Used only when the action has no affinity. It is passed unchanged to the attribute
        // selection dialog.
        actionAffinity = "################################00000000000";
      }

      // Get a reference to the parent frame
      Frame window = WindowAdapter.getFrame((Container)this.getComponent());

      // Create an attribute selection dialog window
      AttributeSelectionDialog attributeSelectionDialog = new AttributeSelectionDialog(window, actionAffinity, null);
      attributeSelectionDialog.setSingleSelectionMode();

      // Set group combo options
      boolean hasGroupList = false;
      if (adapter instanceof TableAdapter)
      {
        TableAdapter tableAdapter = (TableAdapter)adapter;
        if (tableAdapter != null)
        {
          Array groupList = new Array();
          // This cast assumes the table adapter's component is a JTable backed by a
          // TableModelAdapter.
          PBasedTable table = ((TableModelAdapter)((JTable)tableAdapter.getComponent()).getModel()).getTable();
          int columnCount = table.getColumnCount();
          for (int columnIndex = 0; columnIndex < columnCount; columnIndex++)
          {
            Attribute attribute = (Attribute)table.getColumn(columnIndex);
            String group = (String)attribute.getProperty("-16000");
            // Each group name is kept once, in the order of its first column.
            if (groupList.contains(group) == false)
            {
              groupList.add(group);
            }
          }

          // Add the list of groups
          attributeSelectionDialog.setGroupList(groupList);

          hasGroupList = true;

          // Help gc
          groupList.clear();
          groupList = null;
        }
      }

      // Without a table adapter there are no groups to offer, so the group option is turned off.
      if (hasGroupList == false)
      {
        // Disable group option
        attributeSelectionDialog.setGroups(false);
      }
      attributeSelectionDialog.setModal(true);
      attributeSelectionDialog.run();
      Vector attributeList = attributeSelectionDialog.getSelectedAttributes();
      if ((attributeList != null) && (!attributeList.isEmpty()))
      {
        // Single selection mode means at most one attribute matters.
        Attribute selectedAttribute = (Attribute)attributeList.firstElement();
        if (selectedAttribute != null)
        {
          // Get the current caret position in the action field
          int selectionStart = actionField.getCaretPosition();

          // Copy the current action text
          StringBuffer buffer = new StringBuffer(actionField.getText());

          // Build the &TABLE.ATTRIBUTE symbol
          String symbol = "&" + (String)selectedAttribute.getProperty("-16000") + "." + (String)selectedAttribute.getProperty("-1022");
          if (symbol != null)
          {
            // The symbol goes in at the caret and the caret moves past it. For example, text "ls "
            // with the caret at 3 and symbol "&T.A" gives "ls &T.A" with the caret at 7.
            buffer.insert(selectionStart, symbol);
            actionField.setText(buffer.toString());

            // Adjust the selection start
            selectionStart += symbol.length();

            // Set the correct insert point
            actionField.setCaretPosition(selectionStart);

            // Sync dependent events
            actionField.requestFocus();
            syncOK();
          }
        }
      }
    }
  }

  // ********************** UTILITY METHODS *************************/

  /**
   * Return the system affinities associated with the current workspace,
   * or null if there are none.
   * @return String Returns the affinity in string form.
   */
  private String getWsAffinity()
  {
    // Declare locals
    String wsAffinity = null;
    Affinity affinity = null;
    PropertyContextPool pbased;
    String wsText = null;

    // Check for valid workspace
    if (workspace != null)
    {
      try
      {
        // Get the model context
        pbased = workspace.getModelContext();

        // Get the model context affinity
        wsText = (String)pbased.getProperty("-1032");
        if (wsText != null)
        {
           affinity = new Affinity(wsText);
           // Only the systems part of the affinity is kept. Any failure while reading or parsing
           // it leaves the result null.
           wsAffinity = affinity.systems().toString();
        }
      }
      catch (Exception ignore)
      {
      }
    }

    return(wsAffinity);
  }

  /**
   * Put an action out for submission
   * @param action The action to submit
   */
  private void putAction(PBased action)
  {
    // Declare locals
    PropertySet change = null;

    // Create the list of changes if necessary
    if (changeList == null)
    {
      // Created on first use. Each saveData appends one more change, and every change in the list
      // is sent together by saveActions.
      changeList = new PBasedList();
    }

    change = new PropertySet(2);

    // Add an action tag to the properties being passed around
    change.putProperty("-2030", operation);
    // Each change pairs the operation code with the action model.
    change.putProperty("-1000", action);

    // Add the action to the list to be submitted
    changeList.pushBack(change);
  }

  /**
   * Save the actions
   */
  private void saveActions()
  {
    // Set busy cursor
    UIFeedbackMgr.setForegroundBusy((Component)getComponent(), true, true);

    // Create request to commit changes
    PBasedRequest request = null;
    try
    {
      // Exceptions from the submit are reported. Both callers close the dialog either way.
      request = RequestFactory.makeRequest("COMMAND", 1, "COMMAND", CCT);
      request.setObject(changeList);
      request.execute();
    }
    catch (Exception exception)
    {
      JOptionPane.showMessageDialog((Component)getComponent(), exception.toString());
    }
    finally
    {
      if (request != null)
      {
        // Released in finally so the request is freed on success and failure alike.
        request.cleanup();
        request = null;
      }
      UIFeedbackMgr.setForegroundBusy((Component)getComponent(), false, true);
    }
  }

  /**
   * Inner class to enable associations between display text and data content
   */
  class ListElement
  {
    /**
     * first is the display name shown in the list, and second is the action model.
     */
    private transient Pair value;

    /**
     * Constructor for a list element
     * @param value The value the list element represents
     */
    public ListElement (Pair value)
    {
      this.value = value;
    }

    /**
     * Return the list text as a string
     * @returns The list element as a string
     */
    public String toString()
    {
      // JList shows this text for the entry.
      return((String)this.value.first);
    }

    /**
     * Return the model object for the list element
     * @returns The list element value as a model object
     */
    public PBased getValue()
    {
      return((PBased)this.value.second);
    }

    /**
     * Return true if this list element matches the supplied one
     * @param object A list element to compare with
     * @return True if the list element values are equal
     */
    public boolean equals(Object object)
    {
      boolean matches = false;
      if (object instanceof ListElement)
      {
        matches = ((ListElement)object).value.equals(value);
      }
      return(matches);
    }
  }

  // Local data
  private transient Bundle bundle = KfwBundle.getBundle();  // Localized ui text bundle
  private transient Workspace workspace;                    // Current workspace
  private transient PresentationAdapter adapter;            // The source presentation ui
  private transient String wsAffinity;                      // The affinities used by the ws

  private transient CPanel panel;                           // The top-level action details ui panel
  /**
   * Holds OP_ADD, OP_UPDATE or OP_DELETE. It tags every queued change.
   */
  private transient String operation;                       // The current operation
  private transient PBasedModel selectedModel;              // The model selected for editing
  private transient PanelDataPool panelDataPool;            // The panel data pool used for panel display

  private transient String actionId;

  private transient FixedLengthTextField nameField;
  private transient JComboBox typeComboBox;
  private transient FixedLengthTextArea actionField;
  private transient KeyListener keyListener;
  private transient JButton insertSymbolButton;
  private transient ActionListener insertSymbolButtonActionListener;
  private transient PBasedList changeList;
  /**
   * Maps an application display name to its command prefix, e.g. "BC:".
   */
  private transient HashMap actionTypeMap = new HashMap();
  private transient JButton deleteButton;
}
