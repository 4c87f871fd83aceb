package candle.fw.pres;

import candle.fw.FW_Utility;
import candle.fw.model.InvalidObjException;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectFactory;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.fw.model.PropertyContextPool;
import candle.fw.model.PropertySet;
import candle.fw.util.ParserErrorException;
import candle.kjr.trace.Unit;

import java.util.Enumeration;
import java.util.Vector;

/**
 * EditAdapter is the base class for all classes that define an editor
 * which is used to update, create, or verify an object.
 */
public abstract class EditAdapter extends PresentationAdapter implements Editor, EditListener {
/*  States    */
    static Unit unit = null;
    private Adapter clientAdapter;
    private MutablePBased editDef;
    private PBasedModel editModel;
    private PropertyContextPool editModelContext;
    private EditAdapter defaultEditor;
    private Vector editAdapterList;
    private boolean activeFlag = false;
    private boolean dirtyState;
    private boolean dirtyModel;

    public EditAdapter() {
        setPopupEnabled(false);
    }

    public void updateComponentFromState() {
        setSplittable( false );
    }

    protected void createAdapterGraph() {
    }

    /**
     * Specify the client who owns this Adapter.
     */
    public void setClientAdapter(Adapter clientAdapter1) {
        Object marker = null;
        clientAdapter = clientAdapter1;
    }

    /**
     * Determine the Adapter who owns this Adapter.
     */
    public Adapter getClientAdapter() {
        Object marker = null;
        return clientAdapter;
    }

    /**
     * Every editor has a unique definition.
     * This method allows external objects to retrieve the definition.
     */
    public MutablePBased getEditDef() {
        return editDef;
    }

    /**
     * Change the editor's definition from one set to another.
     */
    public void setEditDef(MutablePBased editDef1) {
        editDef = editDef1;
    }

    /**
     * Every editor has a unique state.
     * This method allows external objects to retrieve the state.
     */
    public MutablePBased getEditState() {
        MutablePBased state = null;

        // The edit state is held as a property of the definition. Replacing the definition with
        // setEditDef also replaces the state, and without a definition the state is null.
        if(editDef != null)
            state = (MutablePBased)editDef.getProperty("-1029");
        return state;
    }

    /**
     * Notify the editor it should activate itself
     * by updating itself from its current state and model.
     * The method sets the active flag.
     */
    public void activate() {
        Object marker = null;

        // State is loaded before model. The active flag is set only after both return, so an
        // exception leaves it unchanged.
        updateFromEditState();
        updateFromEditModel();
        activeFlag = true;
    }

    /**
     * Retrieve the active flag.
     */
    public boolean isActive() {
        return activeFlag;
    }

    /**
     * Set the active flag.
     */
    public void setActive(boolean flag) {
        activeFlag = flag;
    }

    /**
     * A default editor is the editor to use if the user does not
     * specify a specific editor to use and there are multiple editors
     * available.
     */
    public boolean isDefault() {
        // Returns false when there is no state or the property is absent.
        boolean flag = false;
        MutablePBased state1 = getState();
        if(state1 != null) {
            Boolean attr = (Boolean)state1.getProperty("-3006");
            if(attr != null)
                flag = attr.booleanValue();
        }
        return flag;
    }

    /**
     * A dirty state indicates the editor's current state is not the same as
     * the client's state.
     */
    public boolean isDirtyState() {
        return dirtyState;
    }

    /**
     * A dirty state indicates the editor's current state is not the same as
     * the client's state.
     */
    public void setDirtyState(boolean isDirtyState1) {
        dirtyState = isDirtyState1;
    }

    /**
     * A dirty model indicates the editor's current model is not the same as
     * the client's model.
     */
    public boolean isDirtyModel() {
        return dirtyModel;
    }

    /**
     * A dirty model indicates the editor's current model is not the same as
     * the client's model.
     */
    public void setDirtyModel(boolean isDirtyModel1) {
        dirtyModel = isDirtyModel1;
    }

    /**
     * The default editor is the one the will be used when multiple editors
     * are available and the user does not specifiy a specific editor to use.
     */
    public EditAdapter getDefaultEditor() {
        return defaultEditor;
    }

    /**
     * Specify the default editor.
     */
    public void setDefaultEditor(EditAdapter defaultEditor1) {
        defaultEditor = defaultEditor1;
    }

    /**
     * Create an Adapter graph from the specified editDefinition.
     */
    protected void createAdapterGraph(PresentationAdapter parent1, MutablePBased editDefinition) {
        Object marker = null;

        // Only a PBasedList definition has children to build. A null or non-list definition leaves
        // parent1 unchanged.
        if(editDefinition != null && editDefinition instanceof PBasedList) {
            PBasedList editDefList = (PBasedList)editDefinition;
            Enumeration editDefEnum = editDefList.elements();
            if(editDefEnum != null) {
                MutablePBased child1 = null;
                PresentationAdapter adapter = null;
                while( editDefEnum.hasMoreElements() )  {
                    child1 = (MutablePBased)editDefEnum.nextElement();
                    adapter = null;
                    EditAdapter previousDefault = defaultEditor;
                    int previousListSize = (editAdapterList == null) ? 0 : editAdapterList.size();
                    try {
                        // Each child is made by ObjectFactory from its own definition and
                        // configured in this order. addAdapter runs last, so a child whose setup
                        // throws part way is never attached to parent1.
                        setCNPWindowName(child1);
                        adapter = (PresentationAdapter)ObjectFactory.make(child1);
                        adapter.updateComponentFromState();
                        adapter.registerComponentListeners();
                        // Applied after updateComponentFromState so that refreshing from state
                        // cannot turn splitting back on for any child.
                        adapter.setSplittable(false);
                        if(adapter instanceof EditAdapter) {
                            EditAdapter editAdapter1 = (EditAdapter)adapter;
                            // The first sub-editor found becomes the default as a fallback. A
                            // sub-editor that reports isDefault replaces it, and when several do,
                            // the last one wins.
                            if(defaultEditor == null)
                                setDefaultEditor(editAdapter1);
                            // Sub-editors get the same client, model, context and definition
                            // references this editor holds. They therefore read and write the same
                            // edit state.
                            editAdapter1.setClientAdapter(clientAdapter);
                            editAdapter1.setEditModel(getEditModel());
                            editAdapter1.setEditModelContext(getEditModelContext());
                            editAdapter1.setEditDef(getEditDef());

                            if(editAdapter1.isDefault())
                                setDefaultEditor(editAdapter1);
                            addEditAdapter(editAdapter1);
                        }
                        // The recursion is invoked on this editor, not on the child. Edit adapters
                        // nested at any depth are therefore added to this editor's list and can
                        // become its default.
                        createAdapterGraph(adapter, child1);
                        // The child's subtree is complete before the child is attached to its
                        // parent.
                        parent1.addAdapter(adapter);
                    }
                    catch( Exception e ) {
                        e.printStackTrace();
                        // Undo any registration made for the child that failed.
                        setDefaultEditor(previousDefault);
                        if(editAdapterList != null)
                            editAdapterList.setSize(previousListSize);
                    }
                }
            }
        }
    }

    /**
     * Set the model the editor should use when updating itself.
     * During the model retrieval process, the model will be
     * retrieved based upon various criterion.  If the criterion
     * needs to be enhanced, the criterion will be found in the
     * context object, not the editModel.
     */
    public void setEditModel(PBasedModel model1) {
        editModel = model1;
    }

    /**
     * Retrieve the model the editor should use when updating itself
     */
    public PBasedModel getEditModel() {
        return editModel;
    }

    /**
     * Set the context which manages the properites of the edit model.
     */
    public void setEditModelContext(PropertyContextPool edittModelContext1) {
        editModelContext = edittModelContext1;
    }

    /**
     * Retrieve the context which manages the properties of the edit model.
     */
    public PropertyContextPool getEditModelContext() {
        return editModelContext;
    }

    ///////////////////////////////////////////////////////////
    //// Stubs (and back end project) //////
    ///////////////////////////////////////////////////////////

    /**
     * Update the data state from the editor.
     */
    public void updateFromEditState() {
    }

    /**
     * Update the model from the data state field using ID_Maps.
     */
    public void updateFromEditModel() {
    }

    /**
     * Update the data value from the data state field for final update.
     */
    public void updateStateFromComponent() {
    }

    /**
     * Update the component state fields based on the specified model.
     * This is used after one or more components are updated, but not
     * all of the components are updated.
     */
    public void  updateComponentFromModel(PBasedModel model1) {
    }

    /**
     * Update the component state fields from the editor.
     */
    public void updateModelFromComponent() {
    }

    ///////////////////////////////////////////////////////////
    //// Edit EditAdapter methods (back end project) //////
    ///////////////////////////////////////////////////////////

    /**
     * Add the specified subEditor into the editor
     */
    public void addEditAdapter(EditAdapter subEditor) {
        Object marker = null;

        // The list is created on first use. Duplicates are kept, so an editor added twice is
        // validated and committed twice.
        if(editAdapterList == null)
            editAdapterList = new Vector();
        editAdapterList.addElement(subEditor);
    }

    /**
     * When the End-User clicks on the Action Button, the Action Button will call
     * this method.
     */
    public void  editOK(EditEvent e) {
        // OK performs exactly the same work as Apply.
        editApply( e );
    }

    /**
     * When the End-User clicks on the Action Button, the Action Button will call
     * this method.
     */
    public void editApply(EditEvent e)  {
        Object marker = null;

        // updateClientAdapter is reached only when validate returns normally, so a rejected edit
        // leaves the client adapter unchanged. An IllegalStateException is rethrown as it is.
        try {
            validate();
            updateClientAdapter();
        }
        catch(Exception ex) {
            /* require.
             * Throw an exception ...
             */
            if(ex instanceof IllegalStateException)
                throw (IllegalStateException)ex;
            throw (ParserErrorException)ex;
        }
    }

    /**
     * Tells whether the last apply validated; editApply throws when it does not.
     */
    public boolean isValidated() {
        return true;
    }

    /**
     * When the End-User clicks on the Test Button, the Test Button will call
     * this method.
     */
    public void editTest(EditEvent e)  {
        Object marker = null;

        // Because validate also commits every sub-editor, Test moves sub-editor changes but never
        // updates the client adapter. Exceptions from validate do not leave this method.
        try {
            validate();
        }
        catch(Exception ex) {
        }
    }

    /**
     * When the End-User clicks on the Cancel Button, the Cancel Button will call
     * this method.
     */
    public void editCancel(EditEvent e) {
        Object marker = null;
    }

    /**
     * When the End-User clicks on the Help Button, the Help Button will call
     * this method.
     */
    public void  editHelp(EditEvent e) {
        Object marker = null;
    }

    /**
     * When the End-User clicks on the Reset Button, the Reset Button will call
     * this method.
     */
    public void editReset(EditEvent e) {
        Object marker = null;
    }

    /**
     * When the End-User clicks on the Default Button, the Default Button will call
     * this method.
     */
    public void editDefault(EditEvent e) {
        Object marker = null;
    }

    /**
     * When the End-User clicks on the Action Button, the Action Button will call
     * this method.
     */
    public void editAction(EditEvent e) {
    }

    /**
     * Called by the editApply method to move the value
     * from the editor to the model.
     */
    public void commitChanges()  {
    }

    /**
     * Exercise every editor to validate user input.
     * This method will call the commitChanges() method when the validate()
     * is successful.
     */
    public void validate()
    throws InvalidObjException {
        Object   marker = null;
        // Validation and commit run as two separate passes. Every sub-editor must validate before
        // any of them commits, so one invalid sub-editor throws before any changes are moved. A
        // null list does nothing.
        if(editAdapterList != null) {
            EditAdapter editor1 = null;
            Enumeration editAdapterEnum = editAdapterList.elements();
            marker = null;
            while( editAdapterEnum.hasMoreElements() ) {
                editor1 = (EditAdapter)editAdapterEnum.nextElement();
                editor1.validate();
            }

            // Update the definitions so a rerun of the editor can be
            // accomplished
            editAdapterEnum = editAdapterList.elements();
            while( editAdapterEnum.hasMoreElements() ) {
                editor1 = (EditAdapter)editAdapterEnum.nextElement();
                // Within each sub-editor, the commit runs before its state is refreshed from its
                // component.
                editor1.commitChanges();
                editor1.updateStateFromComponent();
            }
        }
    }

    /**
     * Method added, where a subclassed EditorAdapter may update the clientAdapter
     */
     protected void updateClientAdapter() {
        Object marker = null;
        // Make sure a client adapter was registered when the editor was started ...
        if(clientAdapter != null) {
            /* The ID property will be used later to identify the new property. */
            clientAdapter.putProperty("-1022",
            getEditDef().getProperty("-1022"));

            MutablePBased edit1 = getEditState();
            MutablePBased state1 = clientAdapter.getState();
            if(edit1 != null && state1 != null) {
                // The check runs before the client's state is overwritten, so it compares against
                // the client's previous values.
                if(FW_Utility.checkPBased(edit1, state1) == true)
                    ((Workspace)getNavigator().getCurrentWorkspace()).setWorkspaceChanged(true);
                // State is copied before the client refreshes from state and then from model, so
                // both refreshes see the new values.
                state1.setProperties((PropertySet)edit1.getProperties());
                clientAdapter.updateComponentFromState();
                clientAdapter.updateComponentFromModel();
            }

            if(clientAdapter instanceof PresentationAdapter) {
                ((PresentationAdapter)clientAdapter).repaintComponent();
            }
        }
    }

    /**
     * Reset all subEditors to a state which indicates the Editor is not in
     * edit mode.
     */
    protected void resetEditAdapters() {
        Object marker = null;
        if(editAdapterList != null) {
            marker = null;
            EditAdapter adapter = null;
            Enumeration adapterEnum = editAdapterList.elements();
            while(adapterEnum.hasMoreElements()) {
                adapter = (EditAdapter)adapterEnum.nextElement();
                // Each sub-editor gets this editor's current model before reloading its state. Its
                // flags are then cleared directly, without going through the setters.
                adapter.setEditModel(getEditModel());
                adapter.updateFromEditState();
                adapter.activeFlag = false;
                adapter.dirtyState = false;
                adapter.dirtyModel = false;
            }
        }
     }

   /**
    * Release allocated resources so object can be garbage-collected.
    */
   public void cleanup() {
      Object o = null;
      super.cleanup();
      // After cleanup, getEditState returns null and the next addEditAdapter starts a fresh list.
      Adapter a = getClientAdapter();
      if ( a != null ) a.removeEditAdapter();
      o = null; a = null;
      editDef = null; editModel = null; editModelContext = null;
      defaultEditor = null; editAdapterList = null;
   }
 
}
