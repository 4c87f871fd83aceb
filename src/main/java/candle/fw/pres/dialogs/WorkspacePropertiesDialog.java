package candle.fw.pres.dialogs;

import candle.fw.model.ModelEvent;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertyElement;
import candle.fw.pres.Adapter;
import candle.fw.pres.AdapterType;
import candle.fw.pres.AdapterTypeTable;
import candle.fw.pres.EditAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.ResString;
import candle.fw.pres.ResourceGroup;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.Workspace;
import candle.fw.pres.adapters.PanelAdapter;
import candle.fw.pres.adapters.TreeAdapter;
import candle.fw.resources.KfwBundle;
import candle.kjr.help.HelpManager;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.PanelDataPool;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.ForwardIterator;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.util.Enumeration;

import javax.swing.SwingUtilities;

/**
 * This class displays workspace properties. The properties panel includes a tree with
 * a list of all of the services and/or panels contained in a workspace.
 *
 */
public class WorkspacePropertiesDialog extends BasePropertiesDialog
{
// static integers, fields, members, etc.
static Unit unit = null;

// instance fields, etc.
private Workspace ws;
private Adapter adapter;
Component panel;
PBasedModel rootModel;
private PBasedModel presModel;
private PBasedModel linksModel;
private PanelAdapter wsPanelAdapter;
private CPanel wsPanel;
private PanelDataPool panelDataPool;
private WorkspacePropertiesCheckBoxListener checkBoxListener;


/**
 * Creates a properties dialog for the given workspace.
 */
public static WorkspacePropertiesDialog make(Workspace ws)
{
    // A null start node makes init() expand the tree and select the workspace root.
    return new WorkspacePropertiesDialog(ws, null);
}

public static WorkspacePropertiesDialog make(Workspace ws, Adapter adapter)
{
    return new WorkspacePropertiesDialog(ws, adapter);
}

/**
 * WorkspacePropertiesDialog constructor comment. Creates a tree based properties dialog with the workspace as
 * the tree's root.
 *
 * @param ws the workspace whose properties will be presented.
 * @param startTreeNode the adapter to select initially, or null to select the workspace.
 */
public WorkspacePropertiesDialog(Workspace ws, Adapter startTreeNode)
{
    // ws and its parent container must not be null, and the parent's component must be a
    // Container.
    super((Container)ws.getParentContainer().getComponent(), true, 31, true);

    this.ws = ws;
    this.adapter = startTreeNode;

    /* Set the title bar title for this dialog. */
    String wsText = (String)ws.getProperty("-1022");
    // A workspace without a name gets the bare properties title.
    if (wsText == null) wsText = "";
    setTitle(ResString.getString("PROPERTIES_TITLE") + wsText);

    setResizable(true);
    setStatus(" ");
    
    // turn off the navigator's popup menu.
    //
    TreeAdapter ta = (TreeAdapter) getNavigatorAdapter();
    // The dialog's navigator tree offers no popup menu.
    ta.setPopupEnabled(false);

    // Display the "Please Wait" panel until the content panel is
    // ready for display.  In other words, put up this panel while
    // the workspace tree model is being built.
    //
    Bundle b = KfwBundle.getBundle();
    setPleaseWaitPanel(b.getString("KFWn0014"), 1);
    panel = contentPane;
    // This busy state is cleared only by the thread started in init(), so init() must be called
    // after construction.
    UIFeedbackMgr.setForegroundBusy(panel, true, true, false);
}
public void init()
{
    // Building the model also sets rootModel, which the selection thread reads when no start
    // adapter was given.
    setNavigatorModel(buildPropertiesTreeModel(ws));

    // In order to set the starting tree node to the initial
    // adapter or the workspace, start a thread that will
    // attempt to do this once the UI has been built and has
    // had a chance to be rendered.  This is done to prevent
    // exceptions that can occur while the components are
    // being selected and decorated.  Those exceptions get
    // ignored while everything is catching up.
    //
    final Adapter startAdapter = adapter;
    // Selection waits 1000 ms on its own thread, once the tree has been built and drawn, then runs
    // on the event thread. Any exception from selecting is ignored, and the finally block always
    // clears the busy state set in the constructor.
    new Thread() {
        public void run()
        {
            final TreeAdapter ta = (TreeAdapter) getNavigatorAdapter();
            try {
                // An interrupt only ends the wait early; the selection is still attempted.
                Thread.sleep(1000);
            }
            catch (InterruptedException ie) {
            }
            try {
                // On the event thread no layout sees the splitter while its pages side is swapped.
                SwingUtilities.invokeAndWait(new Runnable() { public void run() {
                if (startAdapter != null) {
                    ta.selectObject(startAdapter, true);
                }
                else {
                    ta.expandAll();
                    ta.selectObject((Object)rootModel, true);
                }
                } });
            }
            catch (Exception e) {
            }
            finally {
                UIFeedbackMgr.setForegroundBusy(panel, false, true, false);
            }
        }
    }.start();

}
/**
 * WorkspacePropertiesDialog.buildPropertiesTreeModel method comment.
 * Creates a tree based model with the workspace as the tree's absolute root. Breaks down the workspace elements
 * into their adapter groups. Folders within the tree represent adapters of that particular type.
 *
 * @param workspace the workspace, hierarchical representation in which we will create the tree model.
 */
private PBasedModel buildPropertiesTreeModel(Workspace workspace)
{
    // Resulting shape: the workspace root, one "Views" folder under it, one folder per adapter
    // type that has adapters, and the adapters under their folder. Two adapters of one type and
    // none of another give a single type folder with two children.
    PBasedTree wsTree = new PBasedTree();
    rootModel = workspace.getModel();
    wsTree.add(rootModel);

    // Create the Views folder with a ResourceGroup.
    //
    ResourceGroup rg = new ResourceGroup("Views");
    presModel = new PBasedModel(
        ResString.getString("Views"),
        ResString.getString("Views"),    // object key
        ResString.getString("Views")); // display text
    presModel.putProperty("-1031", rg); 
    presModel.putProperty("-1033", false); 
    wsTree.addEdge(rootModel, presModel, null);

    Enumeration adapterTypeTable = AdapterTypeTable.elements();
    if (adapterTypeTable != null)
    {
        while (adapterTypeTable.hasMoreElements())
        {
            AdapterType adapterType = (AdapterType)adapterTypeTable.nextElement();
            String adapterTypeName = adapterType.getAdapterType();
            if (adapterTypeName != null)
            {
                Enumeration jglEnum = workspace.findAdapters(adapterTypeName);
                // Only a ForwardIterator result is used, because the count comes from its
                // container; any other Enumeration skips that type entirely.
                if (jglEnum != null && jglEnum instanceof ForwardIterator)
                {
                    // Types with no adapters get no folder.
                    if (((ForwardIterator)jglEnum).getContainer().size() > 0)
                    {
						/* Get the ResourceGroup object from the adapterType. */
						ResourceGroup folderRg = adapterType.getFolderResourceGroup();
						
						/* Use the classname of the adapterType as the modelKey. */
						/* The adapterTypeDesc is the text in the ResourceGroup */
						String adapterTypeDesc = folderRg.getText();
						// The folder key is the AdapterType's class name, so two types of the same
						// class get the same key.
						String adapterModelKey = adapterType.getClass().getName();
                        PBasedModel folderModel = new PBasedModel(
                            adapterTypeDesc, // object
                            adapterModelKey,  // object key
                            adapterTypeDesc); // display text
 						folderModel.putProperty("-1021A", "kfw.AdapterTypeGroup");
						/* Set the ResourceGroup as a property of the current folderModel */
						folderModel.putProperty("-1031", folderRg);
						folderModel.putProperty("-1033", false); 
						wsTree.addEdge(presModel, folderModel, null);

						/* For each object that represents this adapterType. */
                        while (jglEnum.hasMoreElements())
							wsTree.addEdge(folderModel, jglEnum.nextElement(), null);
                    }
                }
            }
        }
    }

    return wsTree;
}

/**
 * Modify the presentation and editor panels when a different model is selected in the tree or
 * list.
 *
 * @param  modelEvent the <code>ModelEvent</code> notifying that the model was selected.
 */
public void modelSelected(ModelEvent modelEvent)
{
    // Display the waiting cursor.
    //
    UIFeedbackMgr.setForegroundBusy((Component) getComponent(), true);

    PBasedModel pModel = (PBasedModel)modelEvent.getModel();

    if (pModel != null)
    {
        /* Check if this is an adapter type folder. */
        String modelClass = (String)pModel.getProperty("-1021");
        String modelKey = (String)pModel.getProperty("-1022");
        boolean showWorkspacePanel = true;
 		// A null "-1021", or a model whose class is "candle.fw.pres.AdapterType", leaves both
 		// panels unchanged; only the cursor is toggled.
 		if (modelClass != null && !modelClass.equals("candle.fw.pres.AdapterType"))
		{
			// Check to see if the model is also an adapter. If so,
			// grab the adapter's editor panel and add it to the
			// properties dialog.
            if (pModel instanceof Adapter)
            {
                // An adapter never shows the workspace panel, even when it has no edit adapter of
                // its own.
                showWorkspacePanel = false;
                Adapter editAdapter = (Adapter)pModel;
                EditAdapter adapterEA = (EditAdapter)editAdapter.getEditAdapter(appContext);
                EditAdapter dialogEA = (EditAdapter)getEditAdapter(appContext);
                // Skipped when this edit adapter is already installed, so reselecting the node
                // does not activate it again.
                if (adapterEA != null &&
					(adapterEA != dialogEA))
				{
					// Edit model fallback order: the dialog's model, then the adapter context's
					// model, then the adapter's own model.
					PBasedModel model = getModel();
					if (model == null)
					{
						model = editAdapter.getContext().getModel();
						if (model == null)
						{
							model = editAdapter.getModel();
						}
					}
					adapterEA.setEditModel(model);
					adapterEA.setEditModelContext(ws.getModelContext());
					adapterEA.activate();

					// The previous edit adapter is removed before the new one is set.
					removeEditAdapter();
					setEditAdapter(adapterEA);
					layout(true);
                }
            }

            // If this is not an adapter, create the properties panel
            // adapter to be used as the presentation adapter.
            //
            if (showWorkspacePanel)
            {
                // The panel is loaded once and reused. If loading fails, a help panel is shown
                // instead and wsPanel stays null, so the load is tried again on the next
                // selection.
                if (wsPanel == null)
                {
                    wsPanel = loadWorkspacePanel();

                    if (wsPanel != null)
                    {
                        wsPanelAdapter = new PanelAdapter(wsPanel);
                        wsPanelAdapter.setSplittable(false);
                    }
                    else
                    {
                        wsPanelAdapter = createHelperPanel(ResString.getString("PROPSHELPER"), HelpManager.idToURL("kfw.dialog.properties"));
                    }
                }

                    
                // Slot 1 holds the presentation panel; the old one is removed only when it
                // differs, so reselecting keeps the same adapter.
                if (getPresentationAdapter(1) != wsPanelAdapter)
                    removePresentationAdapter(getPresentationAdapter(1));

                setPresentationAdapter(wsPanelAdapter, 1);
				layout(true);
            }
        }
    }

    // Restore the normal mouse cursor icon.
    //
    UIFeedbackMgr.setForegroundBusy((Component) getComponent(), false);

    return;
}

/**
 * modelOpened method comment.
 *
 * @param  modelEvent the <code>ModelEvent</code> notifying that the model was opened.
 */
public void modelOpened(ModelEvent modelEvent)
{ }

/**
 * Method for saving changes made by the user and closing the window.
 */
public void editOK(EditEvent event)
{
    boolean doItFlag = true;

    // With neither an edit adapter nor a workspace panel, nothing is saved and the dialog still
    // closes.
    EditAdapter ea = (EditAdapter)getEditAdapter(getAppContext());
    if (ea != null || wsPanel != null)
    {
        // Display the waiting cursor.
        //
        UIFeedbackMgr.setForegroundBusy((Component) getComponent(), true);

        // The edit adapter saves before the workspace properties, so if updateWorkspaceProperties
        // fails, the adapter's changes have already been passed on.
        try {

            /* Get any modified data from the presentation panel. */
            if (ea != null) ea.editOK(event);

            if (wsPanel != null)
            {   
                updateWorkspaceProperties();
            }
        }
        catch (Exception e) {
            // A failure only beeps and keeps the dialog open.
            doItFlag = false;
            Toolkit.getDefaultToolkit().beep();
        }
        finally {
            // Restore the normal mouse cursor icon.
            //
            UIFeedbackMgr.setForegroundBusy((Component) getComponent(), false);
        }
    }

    if (doItFlag)
    {
        end();

        /* Close the dialog. */
		close();
    }
}
/**
 * Method for canceling changes made by the user and closing the window.
 */
public void editCancel(EditEvent event)
{
	/* Get the current EditAdapter. */
	EditAdapter ea = (EditAdapter)getEditAdapter
		(getAppContext());
	// Cancel always closes; edits in the workspace panel are never read back.
	if (ea != null) ea.editCancel(event);

    end();

	/* Close the dialog. */
	close();
}
/**
 * Apply the changes.  Act on the current presentation
 * panels.
 */
public void editApply(EditEvent event)
{
    EditAdapter ea = (EditAdapter)getEditAdapter(getAppContext());
    if (ea != null || wsPanel != null) {
        // Display the waiting cursor.
        //
        UIFeedbackMgr.setForegroundBusy((Component) getComponent(), true);

        try {
            // Same steps as editOK, but the dialog stays open and a failure only beeps.
            if (ea != null) ea.editApply(event);

            if (wsPanel != null)
            {   
                updateWorkspaceProperties();
            }
        }
        catch (Exception e) {
            Toolkit.getDefaultToolkit().beep();
        }
        finally {
            // Restore the normal mouse cursor icon.
            //
            UIFeedbackMgr.setForegroundBusy((Component) getComponent(), false);
        }
    }
}
/**
 * Pass the test request to the current EditAdapter.
 */
public void editTest(EditEvent event)
{
    EditAdapter ea = (EditAdapter)getEditAdapter(getAppContext());
    if (ea != null)
    {
        // Display the waiting cursor.
        //
        UIFeedbackMgr.setForegroundBusy((Component) getComponent(), true);

        try {
            // Exceptions from the test are ignored.
            ea.editTest(event);
        }
        catch (Exception e) {
        }
        finally {
            // Restore the normal mouse cursor icon.
            //
            UIFeedbackMgr.setForegroundBusy((Component) getComponent(), false);
        }
    }
}
/**
 * editHelp method comment.
 */
public void editHelp(EditEvent event)
{
    /* Show the properties help topic. */
	HelpManager.loadTopic("kfw.dialog.properties", null );

	/* Pass the current EditEvent to the current EditAdapter. */
	EditAdapter ea = (EditAdapter)getEditAdapter(getAppContext());
	if (ea != null) ea.editHelp(event);

    return;
}

/**
 * Release the listeners, panels and references held by this dialog.
 */
public void cleanup()
{ 
    // The base class cleans up first; then the listener, panel and adapter release their own
    // resources before the fields are cleared.
    super.cleanup();

    if (checkBoxListener != null) checkBoxListener.cleanup();
    if (wsPanel != null) wsPanel.cleanup();
    if (wsPanelAdapter != null) wsPanelAdapter.cleanup();

    ws = null;
	adapter = null;
    rootModel = null;
    presModel = null;
	linksModel = null;
	wsPanelAdapter = null;
	wsPanel = null;
    panelDataPool = null;
    panel = null;
    checkBoxListener = null;
}
private CPanel loadWorkspacePanel()
{
    CPanel wsCPanel = null;

    // Load a copy of the workspace properties panel.
    //
    Bundle b = KfwBundle.getBundle();
    // A null result is passed back to the caller, which then shows the help panel.
    wsCPanel = b.getPanel("KFWy0001", false);

    // Preset the values contained in the CPanel to those of the
    // current workspace.
    //
    if (wsCPanel != null) {

        // Create the CPanel's PanelDataPool and set its values.
        // Cache the PanelDataPool so that we can look at the
        // values they contain later.
        //
        panelDataPool = new PBasedPanelDataPool();
        panelDataPool.setInitialValue("-1022", ws.getProperty("-1022"));
        // Missing values default to an empty description or false, so every field starts with a
        // value.
        panelDataPool.setInitialValue("-1023", ws.getProperty("-1023", ""));
        // Read from the navigator's current workspace definition rather than the workspace,
        // matching where updateWorkspaceProperties stores it.
        panelDataPool.setInitialValue("-10101", ws.getNavigator().getCurrentWorkspaceDef().getProperty("-10101", new Boolean(false)));
        panelDataPool.setInitialValue("-10106", ws.getProperty("-10106", new Boolean(false)));
        panelDataPool.setInitialValue("-10107", ws.getProperty("-10107", new Boolean(false)));
        panelDataPool.setInitialValue("-1012", ws.getProperty("-1012", new Boolean(false)));

        // Note that the "-1036" property is reversed.  If the
        // workspace property is false, then set the option to
        // true.  Otherwise, set it to false.
        //
        Boolean reversedFlag = (Boolean)ws.getProperty("-1036");
        // A stored false gives a selected option; a stored true or no value gives an unselected
        // one.
        if (reversedFlag != null && reversedFlag == false)
        {
            panelDataPool.setInitialValue("-1036", new Boolean(true));
        }
        else
        {
            panelDataPool.setInitialValue("-1036", new Boolean(false));
        }


        // Register a listener to listen for when different
        // workspace properties checkboxes are selected.
        //
        checkBoxListener = new WorkspacePropertiesCheckBoxListener(wsCPanel);

        wsCPanel.setData(panelDataPool);
    } 

    return wsCPanel;
}
/**
 * Update the workspace based on the information contained
 * in the workspace properties panel.
 */
private void updateWorkspaceProperties()
{
    // Retrieve any data from the panel and check to see if
    // anything was changed.
    //
    wsPanel.getData();
    // Nothing is written, and the workspace is not marked changed, unless a panel value was
    // modified.
    if ( panelDataPool.isDirty()) {

        // Something about the workspace has been changed.
        //
        ws.setWorkspaceChanged(true);

        // Set the workspace name.  Ignore any changes
        // that would attempt to delete the workspace name.
        //
        String value = ((String)panelDataPool.getCurrentValue("-1022")).trim();
        // A blank or all-space name keeps the old name; " Sales " would be stored as "Sales".
        if (value.length() > 0) {
            ws.putProperty("-1022", value);
        }

        // Now store the description, even if it is empty.
        //
        String description = ((String)panelDataPool.getCurrentValue("-1023")).trim();
        // An empty description is stored as "", not removed.
        ws.putProperty("-1023", description);

        // Set or reset the "Show only name" flag
        //
        Boolean showOnlyName = (Boolean)panelDataPool.getCurrentValue("-10101");
        if (showOnlyName != null &&
            showOnlyName.booleanValue())
        {
            MutablePBased wsDef = (MutablePBased)ws.getNavigator().getCurrentWorkspaceDef();
            wsDef.putProperty("-10101", true);
        }
        else
        {
            MutablePBased wsDef = (MutablePBased)ws.getNavigator().getCurrentWorkspaceDef();
            // Clearing removes the flag from both the workspace definition and the workspace,
            // although setting it writes only the definition.
            wsDef.removeProperty("-10101");        
            ws.removeProperty("-10101");
        }
        
        // Set or reset the "Allow metadata changes" flag.
        //
        Boolean isMetadataModifiable = (Boolean)panelDataPool.getCurrentValue("-10106");
        if (isMetadataModifiable != null &&
            isMetadataModifiable.booleanValue())
        {
            ws.putProperty("-10106", true);
        }
        else
        {
            // False is never stored; the property is removed, and loadWorkspacePanel reads its
            // absence as false.
            ws.removeProperty("-10106");        
        }
        
        // Set or reset the reversed "-1036" property.  When the
        // option is set, store false as a system property.
        //
        Boolean reversedOption = (Boolean)panelDataPool.getCurrentValue("-1036");
        if (reversedOption != null &&
            reversedOption.booleanValue()) {

            Boolean currentValue = (Boolean)ws.getProperty("-1036");
            // Only written when the property is absent or true; an existing false element is left
            // with its attributes as they are.
            if (currentValue == null || currentValue.booleanValue()) {
                PropertyElement pe = new PropertyElement("-1036", new Boolean(false));
                pe.setAttribute(7);
                ws.putPropertyElement(pe);
            }
        }
        else {
            // Removing the property makes loadWorkspacePanel show the option unselected next time.
            ws.removeProperty("-1036");        
        }

        // Set or reset the "Link target" flag.
        //
        Boolean linksOnly = (Boolean)panelDataPool.getCurrentValue("-10107");
        if (linksOnly != null &&
            linksOnly.booleanValue())
        {
            ws.putProperty("-10107", true);
        }
        else
        {
            ws.removeProperty("-10107");        
        }

        // Set or reset the "Shared" flag
        //
        Boolean sharedFlag = (Boolean)panelDataPool.getCurrentValue("-1012");
        if (sharedFlag != null &&
            sharedFlag.booleanValue())
        {
            ws.putProperty("-1012", true);        
        }
        else
        {
            ws.removeProperty("-1012");        
        }

        // Tell the workspace to redraw any title pane or
        // status panel information.
        //
        ws.decorateFrame();
    }

    return;
}

} /* End of "public class WorkspacePropertiesDialog" */
