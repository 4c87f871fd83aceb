package candle.fw.pres.adapters;

import candle.fw.FW_Utility;
import candle.fw.model.InvalidObjException;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectFactory;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.pres.Adapter;
import candle.fw.pres.AdapterEvent;
import candle.fw.pres.AdapterModelListener;
import candle.fw.pres.Context;
import candle.fw.pres.ContextGroup;
import candle.fw.pres.EditAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.KeyedContext;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.ResString;
import candle.fw.resources.KfwBundle;
import candle.fw.util.CNPAppContext;
import candle.kjr.trace.Unit;
import candle.kjr.util.Colors;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * This is an adapter for editing a <code>Presentation</code>.
 * It constructs the <code>Adapter</code> graph for editing a <code>
 * WorkspacePresentation</code>. The <i>graph</i> looks like this:<p>
 * <pre><code>
		 <b>PresentationEditAdapter</b> (<i>Composite</i>)
		 	-- <b>SplitterAdapter</b> (<i>vertical divider</i>)
				-- <b>PreviewAdapter</b> (<i>e.g.,WorkspacePresentationAdapter,...</i>)
				  -- <b>&lt;ClientAdapter&gt;</b>
				-- <b>ProceduralAdapter</b> ()
					-- <b>TabbedAdapter</b> ()
						-- ... (<i>multiple Adapters; e.g., Matrices, Hyperlink,...</i>)
 * </code></pre>
 * Notice that in this adapter, the <i>Client</i> is NOT explicitly part of
 * the graph.  Client associations are implicit in the functionality.
 */
public class PresentationEditAdapter extends EditAdapter implements AdapterModelListener {

	/** */
	static Unit unit = null;
	/**
	 * Reference to the main SplitterAdapter that divides this edit adapter in half from
	 * top to bottom; top half has a preview of the client adapter, bottom half has the
	 * property editor(s).
	 */
	private SplitterAdapter mainSplitterAdapter;
	/** 
	 * Reference to the preview Adapter that will appear in the top-half of
	 * the main spliter adapter.
	 */
	private PresentationAdapter previewAdapter;

	/**  */
	public PresentationEditAdapter() {
		super();
		// The split is fixed at 150 and not splittable, so the top section stays reserved for the
		// preview built in activate.
		mainSplitterAdapter = SplitterAdapter.make();
		// Main frame is divided into vertical sections
		mainSplitterAdapter.setOrientation(1);
		mainSplitterAdapter.setDividerLocation(150);
		mainSplitterAdapter.setSplittable(false);
		// This is the main top-level Adapter
		addAdapter(mainSplitterAdapter);
	}

	// --------------------------------------------------
	// LIFECYCLE METHODS
	// --------------------------------------------------

	/**
	 * Initialize this EditAdapter. 
	 * @param strmDef The StreamDefinition specifies the state information about this adapter.
	 * @exception InvalidObjException  */
	public Object initialize(MutablePBased strmDef) throws InvalidObjException {
		super.initialize(strmDef);
		// The splitter is bound only after super.initialize has run; with no app context it stays
		// unbound.
		if (appContext != null) appContext.bindObject(mainSplitterAdapter);
		return this;
	}
	
	/**
	 * Override the behavior so that only one adapter ever gets added to the preview
	 * adapter. See the activate method.
	 * @param adapter  */
	public void addComponent(Adapter adapter) {
	}

	/**
	 * This model has a vertical SplitterAdapter where the top adapter displays a
	 * "preview" of what the state adapter editor is editing. This instance of the
	 * adapter is intended to support the property edit panels, showing the results
	 * of the property being edited. The perspective component to the preview is held
	 * as a reference of this instance, suitable for updating whenever changed.<p>
	 * In this activate method, the PreviewAdapter for this edit adapter is clone-deep
	 * copied from the client image. It uses the edit model for its preview representation.
	 */
	public void activate() {
		Font		titleFont = null;
		JPanel		pnl = new JPanel(new BorderLayout());
		Border		border = null;

		// Left-aligned border title
		titleFont = new Font(KfwBundle.getBundle().getString("font0007"), Font.PLAIN, 12);
		border =
			BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(),
				ResString.getString("PREVIEW"),
				TitledBorder.LEFT,
				TitledBorder.DEFAULT_POSITION,
				titleFont,
				Colors.borderTextForeground());
		pnl.setBorder(border);
		
		// Put the cloned adapter in the panel above
		previewAdapter = createPreviewAdapter();
		// With no client adapter, or a failed clone, there is no preview panel, no edit definition
		// and no model listener, but the editor graph and default editor are still built.
		if (previewAdapter != null) {
			previewAdapter.setPopupEnabled(false);
			pnl.add((Component)previewAdapter.getLayoutComponent(), BorderLayout.CENTER);
			// Make the preview adapter panel size and the main SplitterAdapter match (width)
			pnl.setMinimumSize(((Component)previewAdapter.getLayoutComponent()).getMinimumSize());						
			// Slot 0 is the top half; getPreviewAdapter reads this slot back, and
			// createAdapterGraph fills slot 1.
			mainSplitterAdapter.addComponent(pnl, previewAdapter, 0);
			// The clone-deep copy of the adapter becomes the edit definition
			setEditDef(previewAdapter);
			// adapterModelChanged depends on this registration; cleanup removes it before ending
			// the preview.
			previewAdapter.addAdapterModelListener(this);
		}
		// The editor graph goes below the preview, and the default editor is activated last, once
		// that graph exists.
		createAdapterGraph();
		activateDefaultEditor();							
	}

	/**
	 * Here's where the edit adapter has the common hierarchy and orders the
	 * contained adapters.
	 */
	protected void createAdapterGraph() {
		PresentationAdapter adapter = null;
		// Any exception from here on ends the build, is reported and leaves slot 1 without an
		// editor adapter.
		MutablePBased stateInfo = (MutablePBased)getProperty("-4001");
		try {
			setCNPWindowName(stateInfo);
			adapter = (PresentationAdapter)ObjectFactory.make(stateInfo);
			adapter.updateComponentFromState();
			adapter.registerComponentListeners();
			adapter.setSplittable(false);
			// Index 1 places the editors in the bottom half, under the preview in slot 0.
			mainSplitterAdapter.addAdapter(adapter, 1);
			createAdapterGraph(adapter, stateInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return;
	}
	
	/**
	 * This creates the perspective preview adapter. It simply takes the copy
	 * of the client adapter and clone-deep copy it for the perspective preview, and
	 * then sets its model to the edit model.
	 * @return PreviewAdapter  */
	private PresentationAdapter createPreviewAdapter() {
		PresentationAdapter previewAdapter = null;

		try {
			Adapter ca = getClientAdapter();
			if (ca != null) {
				// This flag is set only around cloneDeep, so the clone is made with it present and
				// the client does not keep it afterwards.
				ca.putProperty("-4064", Boolean.TRUE);
				try {
					previewAdapter = (PresentationAdapter)ca.cloneDeep();
					// If this is a table, then no interactive column moves in preview
					if (previewAdapter instanceof TableAdapter) {
						((TableAdapter)previewAdapter).setReorderingAllowed(false);
					}
				} finally {
					ca.removeProperty("-4064");
				}
				if (previewAdapter != null) {
					// The clone keeps a reference back to the client adapter it was copied from.
					previewAdapter.putProperty("-4066", ca);
					previewAdapter.setSplittable(false);
					// The preview shows the edit model rather than the client's model, so changes
					// are visible before they reach the client.
					previewAdapter.setModel(getEditModel());
					previewAdapter.updateComponentFromModel();
					previewAdapter.setRowCursorFeature(false);
				}
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		return previewAdapter;
	}

	/**
	 * Activate the default EditAdapter supplied in the hierarchy that has this
	 * EditAdapter.  */
	private void activateDefaultEditor() {
		EditAdapter ea = null;
		ea = getDefaultEditor();
		if (ea != null) ea.activate();
	}
	
	/**
	 * Get the preview adapter 
	 * @return PresentationAdapter  */
	public PresentationAdapter getPreviewAdapter() {
		// This reads the splitter's slot 0 rather than the previewAdapter field.
		return (PresentationAdapter)mainSplitterAdapter.getAdapter(0);
	}
	
	/**
	 * Applies the edit through the super's <b>editApply</b> method.
	 * @param editEvent The EditEvent.  */
	public void editOk(EditEvent editEvent) {
		// Calls the superclass apply directly, so unlike editApply below, the preview is not
		// refreshed here.
		super.editApply(editEvent);
	}

	/**
	 * This is invoked when an EditEvent.EDIT_APPLY_EVENT is handled. Note that EDIT_OK_EVENT
	 * is a precursor to this EDIT_APPLY_EVENT.  */
	public void editApply(EditEvent editEvent) {
		PresentationAdapter adapter = null;
		
		// Apply first, then redraw the preview from the now-applied model.
		super.editApply(editEvent);
		adapter = (PresentationAdapter)getPreviewAdapter();
		if (adapter != null) adapter.updateComponentFromModel();
	}
	
	/**
	 * This is invoked when an EditEvent.EDIT_TEST_EVENT is handled.
	 * @param editEvent  */
	public void editTest(EditEvent editEvent) {
		PresentationAdapter adapter = null;
		
		super.editTest(editEvent);
		adapter = (PresentationAdapter)getPreviewAdapter();
		if (adapter != null) {
			// State is reapplied before model data, so the preview reflects both after a test.
			adapter.updateComponentFromState();
			adapter.updateComponentFromModel();
		}
	}

	/**
	 * Overridden to transfer the preview's context changes to the client adapter.  */
	protected void updateClientAdapter() {
		Adapter clientAdapter = null;

		// Transfer changes to the "real" TableAdapter
		clientAdapter = getClientAdapter();
		if (previewAdapter != null && clientAdapter != null) {
			Context previewCtx = previewAdapter.getContext();
			Context clientCtx = clientAdapter.getContext();
			if (previewCtx != null && clientCtx != null) {
				// When FW_Utility.checkPBased reports true for the two contexts, the current
				// workspace is flagged as changed.
				if (FW_Utility.checkPBased(previewCtx, clientCtx))
					getNavigator().getCurrentWorkspace().setWorkspaceChanged(true);
				// A changed model request gives the client adapter a new context
				PBasedRequest clientRqst = previewCtx.getModelRequest();
				PBasedRequest clientRqst2 = clientCtx.getModelRequest();
				// A new context is built only when both requests exist, the client allows it and
				// the requests differ.
				if (clientRqst != null && clientRqst2 != null &&
					clientAdapter.adapterAllowsNewContext() &&
					! clientRqst.equals(clientRqst2)) {
					ContextGroup cgroup = clientCtx.getContextGroup();
					CNPAppContext appContext = clientAdapter.getAppContext();
					// The client is detached from its old context before a new one is made in the
					// same group.
					clientCtx.removeAdapter(clientAdapter);
					if (appContext != null) appContext.bindObject(clientAdapter);
					// of the old context's kind: a keyed view takes a keyed context alone
					clientCtx = clientCtx instanceof KeyedContext
						? new KeyedContext(cgroup, clientAdapter) : new Context(cgroup, clientAdapter);
					clientCtx.setProperties(previewCtx.getProperties());
					// Don't share results across instances of the query;
					clientRqst.setResult(null);
					// The client gets a new PBasedRequest object built from the preview's request,
					// not the same instance.
					clientCtx.setModelRequest(new PBasedRequest(clientRqst,false));
					clientAdapter.setContext(clientCtx);
					clientAdapter.setModel(previewCtx.getModel());
				}
			}
		}
		// The superclass update runs last, after any context swap above.
		super.updateClientAdapter();
	}
	
	/**
	 * This is the main SplitterAdapter that has the preview adapter
	 * on top and the collection of editor adapters on the bottom.
	 * @return Object*/
	public Object getComponent() {
		return mainSplitterAdapter.getComponent();
	}

	/**
	 * This is the layout component for the main SplitterAdapter that has 
	 * the preview adapter on top and the collection of editor adapters on 
	 * the bottom.
	 * @return Object*/
	public Object getLayoutComponent() {
		return mainSplitterAdapter.getLayoutComponent();
	}


	//  --------- AdapterModelListener ---------
	
	/**
	 * Signals that the content of the model has changed
	 * @param evt AdapterEvent  */
	public void adapterModelChanged(AdapterEvent evt) {
		// Reached only after activate registered this listener, which happens only when
		// previewAdapter was not null.
		PBasedModel model = previewAdapter.getModel();
		setEditModel(model);
		// Editors are reset after the edit model is switched, so they pick up the preview's new
		// model.
		resetEditAdapters();
	}


//	  ---------- End AdapterModelListener ----------

	
	/**
	 * During cleanup operation, the mainSplitterAdapter is cleaned up and
	 * set to null.  */
	public void cleanup() {
		// Null checks plus clearing the fields make a second cleanup call leave these two alone.
		super.cleanup();
		if (mainSplitterAdapter != null) {
			mainSplitterAdapter.cleanup();
			mainSplitterAdapter = null;
		}
		if (previewAdapter != null) {
			previewAdapter.removeAdapterModelListener(this);
			previewAdapter.end();
			previewAdapter = null;
		}
	}
}
