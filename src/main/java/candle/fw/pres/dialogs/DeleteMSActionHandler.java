package candle.fw.pres.dialogs;

import candle.fw.model.ManagedSystemListHelper;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.model.UserManager;
import candle.fw.pres.ActionHandlerAdapter;
import candle.fw.pres.Adapter;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.adapters.TableAdapter;
import candle.fw.resources.KfwBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.Array;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Deletes managed systems chosen in the navigator (DELETEMGSYS) or a table (DELETEMGSYS2). execute
 * hands the work to a background thread. run shows busy feedback, issues the server requests, then
 * clears the feedback.
 */
public class DeleteMSActionHandler
	extends
		ActionHandlerAdapter
	implements
		Runnable
{

	public static String revisionNumber = "1.4";
	public static String AFF_WICS_SUBNODE = "0000000000000000000000000000400000000000000";
	/**
	 * Serves both as a node name that can be selected in the navigator and as the managed system
	 * list name. Selecting it deletes every system in that list.
	 */
	public static String WICS_MSL = "*WICS";

	private JDialog pleaseWaitDialog;
	/**
	 * execute stores its arguments here for run() to read, so an instance carries one pending
	 * request at a time.
	 */
	private Hashtable executeContext;
	private Object[] executeTargets;
	private Object[] executeParms;

	private static final Bundle			bundle = KfwBundle.getBundle(); //  get the resource bundle.
	private static final String dialogTitle = bundle.getString("PLEASE_WAIT_TEXT");
	private static final String dialogText = bundle.getString("REMOVING_MS_TEXT");
	private static final String deleteFailedTitle = bundle.getString("REMOVING_MS_FAILED");
	private static final String continueRemoving = bundle.getString("DELETE_REMOVING");
	private static final String continueWillRemove = bundle.getString("DELETE_WILL_REMOVE");
	private static final String continueTitle = bundle.getString("DELETE_CONTINUE_TITLE");
	static Unit unit = null;
	/**
	 * Set by the confirmation prompt on the event thread and read after invokeAndWait returns.
	 * Nested deleteIt calls reset and reassign it.
	 */
	public boolean okToContinue;

	private static class PleaseWaitDialog extends JDialog {

		public PleaseWaitDialog(Frame parent) {
			super(parent, dialogTitle, true);
			this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			setSize(230, 80);
			getContentPane().add(new JLabel(dialogText));
			setResizable(false);
			Dimension v = Toolkit.getDefaultToolkit().getScreenSize();
			Dimension w = getSize();
			Point p = new Point();
			// Centre only when the dialog fits on the screen; otherwise the default location is
			// kept.
			if ((v.height > w.height) && (v.width > w.width)) {
				p.x = (v.width - w.width) / 2;
				p.y = (v.height - w.height) / 2;
				setLocation(p);
			}
		} // PleaseWaitDialog()


	} // PleaseWaitDialog


//  This method determines if the menu item is enabled.
   
	public boolean
		isEnabled(
			Hashtable treePath
		,	Object selectedNodes[]
		,	Object params[]
		,	int view
	) {
		Object					source = null;						//  placeholder.
		boolean					enabled = false;					//  action enabled flag.

		//  Get the specified command.
	 	if (params != null && params.length >= 1) {
			String command = params[0].toString();

			//
			//  Find the name of the action.
			//

			//  If this is enabled for the Navigator view the check it
			if (command.equals("DELETEMGSYS")) {
				enabled = isEnabledForNavigator(treePath, selectedNodes, params, view);
			}
			if (command.equals("DELETEMGSYS2")) {
				enabled = isEnabledForTable(treePath, selectedNodes, params, view);
			}
		} else {
			enabled = false;
		}

		return(enabled);
	}

	//  This method determines if menu item is enabled for the
	//  Navigation view. This command is valid only for agents.

	private boolean
		isEnabledForNavigator(
			Hashtable treePath
		,	Object selectedNodes[]
		,	Object params[]
		,	int view
	) {
		Object					source = null;						//  placeholder.
		boolean					enabled = false;					//  action enabled flag.
		
		//  Only a single selected node is accepted.
		if (selectedNodes != null && selectedNodes.length == 1) {
			//  If this is a PBased model then...
			if (selectedNodes[0] instanceof PBasedModel) {
				//  Get the model.
				PBasedModel aModel = (PBasedModel)selectedNodes[0];
				//  See if this is offline. If it is reject this action.
				Object offline = aModel.getProperty("-1034");
				// Enabled only when -1034 is a Boolean equal to false; a missing or non-Boolean
				// value disables the item.
				if (offline instanceof Boolean && ((Boolean)offline).booleanValue() != true) {
					//  Get the current node type from the model. If is not online then
					//  we can delete it.
					Object type = aModel.getProperty("-1021A");
					if (type instanceof String) {
						String typeStr = (String)type;
						//  If we can delete it then enable it if it's an agent.
						if (typeStr.equals("AGENT") || typeStr.equals("SUBAGENT")) {
							enabled = true;
						}
					}
				}
			}
		}

		return(enabled);
	}

	//  This method determines if menu item is enabled for the
	//  table view.

	private boolean
		isEnabledForTable(
			Hashtable treePath
		,	Object selectedNodes[]
		,	Object params[]
		,	int view
	) {
		Object source = null;
		boolean enabled = true;
		//  If a no nodes are selected, then reject this action.
		if (selectedNodes == null || selectedNodes.length < 1) {
			enabled = false;
		}
		//  Every selected entry must be a table row that is not online.
		for (int i=0;selectedNodes != null && i<selectedNodes.length && enabled==true;i++) {

			if (selectedNodes[i] instanceof PBasedTable.Row) {
				//  If row is offline then enable it. Otherwise do not enable.
				if (((PBasedTable.Row)selectedNodes[i]).getProperty(
							"INODESTS.O4ONLINE",
							"",
							true).
							toString().
							equalsIgnoreCase("Y")) {
					enabled = false;
				}
			} else {
				enabled = false;
			}
		}
		return(enabled);
	}
	
//
//  This method handles the deletion of a managed system from the tree.
//
   
	public void
		execute(
			Hashtable context
		,	Object target
		,	Object params[]
	) {
		// A single target is wrapped in an array and run with view 0.
		Object targets[] = new Object[1];
		targets[0] = target;
		execute(context, targets, params, 0);
	}
	public void
		execute(
			Hashtable context
		,	Object targets[]
		,	Object params[]
		,	int view
	) {
		Object					source = null;						//  placeholder.
		this.executeContext = context;
		this.executeTargets = targets;
		this.executeParms = params;
		// The server requests run on their own thread so the event thread is not blocked; execute
		// returns at once.
		Thread deleteThread = new Thread(this, "DELETE_MS");
		deleteThread.start();
	}
	//  This method implements the Runnable interface.

	public void
		run(
	) {
		Object					source = null;						//  placeholder.
		// Busy and free are both queued on the event thread in order, so the free step always runs
		// after the busy step, even if the work finishes first.
		SwingUtilities.invokeLater(
			new Runnable(
			) {
				public void
					run(
				) {
					//  Show the please wait dialog
					setForegroundBusy(executeContext);
				}
			}
		);
		executeInBackground(this.executeContext, this.executeTargets, this.executeParms, 0);
		SwingUtilities.invokeLater(
			new Runnable(
			) {
				public void
					run(
				) {
					//  Hide the please wait dialog
					setForegroundFree(executeContext);
				}
			}
		);
	}

	//  This method handles the deletion of a selected managed system.

	public void
		executeInBackground(
			Hashtable context
		,	Object targets[]
		,	Object params[]
		,	int view
	) {
		Object					source = null;						//  placeholder.
		//  Get the specified command.
	 	if (params != null && params.length >= 1) {
			String command = params[0].toString();
			//  If this is the Navigator view the handle this action
			if (command.equals("DELETEMGSYS")) {
				executeNavigator(context, targets, params, view);
			}
			if (command.equals("DELETEMGSYS2")) {
				executeTable(context, targets, params, view);
			}
		}
	}

	//  Execute for navigator

	public void
		executeNavigator(
			Hashtable context
		,	Object targets[]
		,	Object params[]
		,	int view
	) {
		Object source = null;
		String selectedManagedSystem = "";
		String thrunode = "";
		String pwrUser = "";
//  The selected object is a model. Get the system name from it.
		if (targets[0] instanceof PBasedModel) {
			//  Get the model.
			PBasedModel aModel = (PBasedModel)targets[0];

			//  Get the current node from the model or get the system list name
			//  if this is the managed system list view.
			source = aModel.getProperty("NODE");
			if (source instanceof String) {
				selectedManagedSystem = (String)source;

				//  Get the user ID.
				pwrUser = UserManager.getCurrentUser().getUserId();
			}
		}
		//  Get the thrunode->
		if (selectedManagedSystem != null && selectedManagedSystem.length() > 0) {
			try {
				// Every system in the *WICS list is deleted first. The returned thru node then
				// becomes the system whose own thru node is looked up and deleted below.
				if (selectedManagedSystem.equals(WICS_MSL)) {
					selectedManagedSystem = getWicsAgentNode(pwrUser);
				}
				PropertySet aConstraint = new PropertySet();
			 	source = null;
				aConstraint.putProperty("KIDNODE", selectedManagedSystem);
				//  Form and execute the thru node request.
				PBasedRequest req = RequestFactory.makeRequest(
											"REPORT"
										,	0
										,	"REPORT"
										,	"FindThruNode");
				req.addConstraints(aConstraint);
				req.execute();
				source = req.getResult();
				if (source instanceof PBasedTable) {
					PBasedTable aResult = (PBasedTable)source;
					//  Get the Thru Node if the table has at least 1 row.
					if (aResult.getRowCount() > 0) {
						source = aResult.getCell(0, 0);
						if (source != null) {
							thrunode = source.toString();
						}
					}
				}
			} catch (Exception e) {}
			//  If we have a value for the thrunode, then remove the current
			//  managed system.
			if (thrunode != null && thrunode.length() > 0) {
				// No table adapter is passed, so navigator deletions never prompt for affiliates.
				this.deleteIt(pwrUser, selectedManagedSystem, thrunode, null);
				source = context.get("-4301");
				if (source instanceof Adapter) {
					((Adapter)source).getWorkspace().refreshModels(1);
				}
			}
		}
	}

	//  This method handles the deletion of a wics managed system.

	private String
		getWicsAgentNode(
			String pwrUser
	) {
		Object source = null;
		String wicsAgentName = null;
		Vector names = null;
		PBased storedMsl = null;
		Array sysNames = null;
		PropertySet name = null;
		String thrunode = null;
		PBasedRequest req = null;
		//  Get the managed system list.
		try {
			// If the list cannot be fetched, storedMsl stays null and the method returns null.
			storedMsl = ManagedSystemListHelper.GetManagedSystemList(WICS_MSL);
		} catch (Exception e) {}
		//  If there are entries in the list then remove them all.
		if (storedMsl != null) {
			// -1043 is expected to be an Array of PropertySets, each naming a system under -1020.
			// A bad entry throws inside the per-entry try, and that entry is skipped.
			sysNames = (Array)storedMsl.getProperty("-1043");
		}
		for (int i=0;sysNames != null && i<sysNames.size();i++) {
			//  The thru node found for this entry alone.
			String entryThrunode = null;
			try {
				//  Get the name of the system to be removed.
				name = (PropertySet)sysNames.at(i);
				source = name.getProperty("-1020");
				wicsAgentName = (String)source;
				//  Get the thrunode
				PropertySet aConstraint = new PropertySet();
			 	source = null;
				aConstraint.putProperty("KIDNODE", wicsAgentName);
				//  Form and execute the thru node request.
				req = RequestFactory.makeRequest(
												"REPORT"
											,	0
											,	"REPORT"
											,	"FindThruNode");
				req.addConstraints(aConstraint);
				req.execute();
				source = req.getResult();
				if (source instanceof PBasedTable) {
					PBasedTable aResult = (PBasedTable)source;
					//  Get the Thru Node if the table has at least 1 row.
					if (aResult.getRowCount() > 0) {
						source = aResult.getCell(0, 0);
						if (source != null) {
							thrunode = entryThrunode = source.toString();
						}
					}
				}
			} catch (Exception e) {}

			//  If we have a value for the thrunode, then remove the current
			//  managed system.
			if (entryThrunode != null && entryThrunode.length() > 0) {
				this.deleteIt(pwrUser, wicsAgentName, entryThrunode, null);
			}
		}
		// thrunode carries over between entries, so this is the most recently found thru node, or
		// null if none was found.
		return(thrunode);
	}

	//  Execute for table

	public void
		executeTable(
			Hashtable context
		,	Object targets[]
		,	Object params[]
		,	int view
	) {
		Object					source = null;						//  placeholder.
		int deleted = 0;
		//  Get the pwrUser
		String pwrUser = UserManager.getCurrentUser().getUserId();
		for (int i=0;i<targets.length;i++) {
			String selectedManagedSystem = "";
			String thrunode = "";
			//  If this is a table row then...
			if (targets[i] instanceof PBasedTable.Row) {
				//  Get the row.
				PBasedTable.Row aModel = (PBasedTable.Row)targets[i];

				//  Get the current node from the row.
				source = aModel.getProperty(
							"INODESTS.NODE",
							"",
							true);

				selectedManagedSystem = source.toString();

				//  Get thrunode
				try {
					PropertySet aConstraint = new PropertySet();
				 	source = null;
					aConstraint.putProperty("KIDNODE", selectedManagedSystem);
					//  Form and execute the thru node request.
					PBasedRequest req = RequestFactory.makeRequest(
												"REPORT"
											,	0
											,	"REPORT"
											,	"FindThruNode");
					req.addConstraints(aConstraint);
					try {
						req.execute();
					} catch (Exception e) {
						// Returning here skips the remaining rows and the refresh, even for rows
						// already deleted.
						return;
					}
					source = req.getResult();
					if (source instanceof PBasedTable) {
						PBasedTable aResult = (PBasedTable)source;
						//  Get the Thru Node if the table has at least 1 row.
						if (aResult.getRowCount() > 0) {
							source = aResult.getCell(0, 0);
							if (source != null) {
								thrunode = source.toString();
							}
						}
					}
				} catch (Exception e) {}
				//  If we have a value for the thrunode, then remove the current
				//  managed system.
				if (thrunode != null && thrunode.length() > 0) {
					source = context.get("-4301");
					// Rows are only deleted when the context holds a TableAdapter, because
					// deleteIt needs it to find affiliates.
					if (source instanceof TableAdapter) {
						this.deleteIt(pwrUser, selectedManagedSystem, thrunode, (TableAdapter)source);
						// Counted whatever deleteIt returns, so a declined prompt still triggers
						// the refresh.
						deleted = deleted + 1;
					}
				}
			}
		}
		if (deleted > 0) {
			try {

				//  Update the tree.
				source = context.get("-4301");
				if (source instanceof TableAdapter) {
					((TableAdapter)source).getWorkspace().refreshModels(1);
				}
			} catch (Exception e) {}
		}
	}
	/**
	 * Deletes one system through its thru node and returns false only when the user, or a nested
	 * call, declines. Affiliates are deleted first, each with this system as its thru node, which
	 * recurses into their own affiliates.
	 */
	private boolean
		deleteIt(
			String pwrUser
		,	String selectedManagedSystem
		,	String thrunode
		,	TableAdapter tableAdapter
	) {
		Object					source = null;						//  placeholder.
		int						i;									//  loop index.
		String					naName = null;						//  Temp MSA name.
		JLabel					label = null;						//  prompt text field.

		//
		//  If there are any sub nav affiliate systems on this node
		//  then we must ask the user to either affirm the deletion
		//  of all the sub nav affiliates or to cancel deletion of
		//  this node.
		//
		Vector objects = new Vector();
		int numRows = 0;
		//  Get the list from the table.
		if (tableAdapter != null) {
			String [][] currentData = getTableData(tableAdapter);
			if (currentData != null) {
				numRows = currentData.length;
				// getTableData turns null cells into "", so equals is never called on null here.
				// The != check keeps the system's own row out of the list.
				for (i=0;i<numRows;i=i+1) {
					//  Get the third column value
					String row_NODE = currentData[i][2];
					//  Get the second column value
					String row_AFFINITYVALUE = currentData[i][1];
					//  Collect the other systems whose third column names the
					//  selected system.
					if (row_NODE.equals(selectedManagedSystem) && !row_AFFINITYVALUE.equals(selectedManagedSystem)) {
						objects.addElement(row_AFFINITYVALUE);
					}
				}
			}
		}

		//  If there are one or more nav affiliates then warn the user before
		//  deleting them.
		if (objects.size() > 0) {
			label = new JLabel(this.continueRemoving + selectedManagedSystem + this.continueWillRemove);
			String objectsString = "";
			for (i=0;i<objects.size();i++) {
				if (i > 0) {
					objectsString = objectsString + "\n";
				}
				// Get the sub-nav affiliate value
				source = objects.elementAt(i);
				objectsString = objectsString + source.toString();
			}
			final JTextArea ta = new JTextArea(objectsString);
			final JScrollPane sp = new JScrollPane(ta);
			sp.setPreferredSize(new Dimension(200,120));
			ta.setBackground(Color.lightGray);
			final JPanel aPanel = new JPanel();
			aPanel.add(label);
			aPanel.add(sp);
			// Reset first, so a failed invokeAndWait counts as "No".
			okToContinue = false;
			Runnable aRunnable =
			new Runnable(
			) {
				public void
					run(
				) {
					int result = JOptionPane.showConfirmDialog(
																(Component)null,
																aPanel,
																continueTitle,
																JOptionPane.YES_NO_OPTION);
					if (result == JOptionPane.YES_OPTION) {
						okToContinue = true;
					}
				}
			};
			try {
				// deleteIt must run off the event thread: invokeAndWait throws an Error when
				// called from it.
				SwingUtilities.invokeAndWait(aRunnable);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (okToContinue) {
				// Stops at the first affiliate whose deletion is declined, and then this system is
				// kept.
				for (i=0;i<objects.size() && okToContinue;i++) {
					//  Get the sub-nav affiliate value
					source = objects.elementAt(i);
					naName = source.toString();
					//  Delete the sub-nav affiliate first.
					okToContinue = deleteIt(pwrUser, naName, selectedManagedSystem, tableAdapter);
				}
			}
			if (okToContinue == false) {
				return(false);
			}
		}
		//
		//  Ask the server to delete the managed system.
		//
		source = null;
		try {

			PropertySet aConstraint = new PropertySet();
			aConstraint.putProperty("O4ONLINE", "D");
			aConstraint.putProperty("LSTUSRPRF", pwrUser);
			aConstraint.putProperty("NODENM", selectedManagedSystem);
			aConstraint.putProperty("THRUNODE", thrunode);

			//  Form and execute the delete request.
			PBasedRequest req = RequestFactory.makeRequest(
											"REPORT"
										,	0
										,	"REPORT"
										,	"DeleteManagedSystem");
			req.addConstraints(aConstraint);
			req.execute();

		} catch (Exception e) {
			//  Display the error panel.
			JOptionPane.showMessageDialog((Component)null, e.toString(), this.deleteFailedTitle, JOptionPane.ERROR_MESSAGE);
		}
		// Reached even when the request failed; that case is reported only through the error
		// dialog.
		return(true);
	}
	private void
		setForegroundBusy(
			Hashtable context
	) {
		Object					source = null;						//  placeholder.
		Component				component = null;		//  Saved component.
		//  Initialize the please wait dialog we'll use later.
		pleaseWaitDialog = null;
		//  Save the current component for later reuse.
		source = context.get("-4301");
		if (source instanceof Adapter) {
			component = (Component)((Adapter)source).getComponent();
		}
		//  If we have a component then...
		if (component != null) {
			//  No parent frame is looked up, so the busy cursor is used.
			Object parentFrame = null;
			//  If we found the parent frame then associate it with our dialog.
			if (parentFrame instanceof Frame) {
				pleaseWaitDialog = new PleaseWaitDialog((Frame)parentFrame);
				//  Display the please wait dialog.
				pleaseWaitDialog.setVisible(true);
			} else {
				UIFeedbackMgr.setForegroundBusy(component, true, true);
			}
		}
	}
	private void
		setForegroundFree(
			Hashtable context
	) {
		Object					source = null;						//  placeholder.
		Component				component = null;		//  Saved component.
		//  Save the current component for later reuse.
		source = context.get("-4301");
		if (source instanceof Adapter) {
			component = (Component)((Adapter)source).getComponent();
		}
		//  If we have a component then...
		if (component != null) {
			//  Hide the dialog.
			if (pleaseWaitDialog != null) {
				pleaseWaitDialog.setVisible(false);
			} else {
				UIFeedbackMgr.setForegroundBusy(component, false, true);
			}
		}
	}

	/**
	 * Gathers every row behind the adapter's request as three string columns, across all pages.
	 * Returns null on any exception, which makes deleteIt find no affiliates.
	 */
	private String[][] getTableData(PresentationAdapter adapter) {
		String [][] aStringOfStrings = null;
		try {
			String data = null;
			String aString = null;
			int cols = 3;
			int currentPage = 0;
			int totalPages = 0;
			PBasedRequest aRequest = adapter.getContext().getModelRequest();

			//  Get the list model from the request.

			Vector v = new Vector();
			//  Get the table from the model.
			currentPage = aRequest.getCurrentPage();
			totalPages = aRequest.getTotalPages();
			// A single loaded page is read directly. Otherwise each page is loaded in turn: with
			// currentPage 2 and totalPages 3, pages 1, 2 and 3 are read, then page 2 is restored.
			if (currentPage == 0 && totalPages == 1) {
				Object object = aRequest.getResult();
				if (object instanceof PBasedTable) {
					Vector moreData = getDataFromTable((PBasedTable)object);
					v = moreData;
				}
			} else {
				//  Collect the rows from every page.
				for (int i=1;i<=totalPages;i++) {
					aRequest.setCursorToPage(i);
					adapter.getContext().restoreModel(aRequest, 0);
					Object object = aRequest.getResult();
					if (object instanceof PBasedTable) {
						Vector moreData = getDataFromTable((PBasedTable)object);
						for (int j=0;j<moreData.size();j++) {
							v.addElement(moreData.elementAt(j));
						}
					}
				}
				// Restores the page the view showed before the scan.
				aRequest.setCursorToPage(currentPage);
				adapter.getContext().restoreModel(aRequest, 0);
			}

			//  Convert this data to a string of strings
			aStringOfStrings = new String[v.size()][cols];
			for (int rows=0;rows<v.size();rows++) {
				Object[] rowData = (Object[])v.elementAt(rows);
				for (int col=0;col<cols;col++) {
					data = "";
					Object columnData = rowData[col];
					if (columnData != null) {
						data = columnData.toString();
					}
					aStringOfStrings[rows][col] = data;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return(null);
		}
		return(aStringOfStrings);
	}

	private Vector getDataFromTable(PBasedTable list) {
		//  Initialize placeholders.
		Object data = null;
		String aCell = null;
		//  Construct the data row from the list.
		Vector v = new Vector();
		// Get the number of rows in the list.
		int numRows = list.getRowCount();
		// A null cell makes toString throw. getTableData catches this and returns null.
		for (int i=0;i<numRows;i++) {
			//  Initialize the row to store the current set of columns.
			String [] aRow = new String[3];
			//  Store table column 0 in the first column.
			aCell = list.getCell(i, 0).toString();
			aRow[0] = aCell;
			//  Store table column 2 in the second column.
			aCell = list.getCell(i, 2).toString();
			aRow[1] = aCell;
			//  Store table column 6 in the third column.
			aCell = list.getCell(i, 6).toString();
			aRow[2] = aCell;
			//  Add the row
			v.addElement((Object[])aRow);
		}
		return(v);
	}
}
