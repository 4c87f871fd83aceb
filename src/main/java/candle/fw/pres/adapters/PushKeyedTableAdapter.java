package candle.fw.pres.adapters;

import candle.fw.model.InvalidObjException;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.pres.Adapter;
import candle.fw.pres.Context;
import candle.fw.pres.ContextGroup;
import candle.fw.pres.PushKeyedContext;
import candle.fw.pres.SitEventContext;
import candle.fw.pres.Workspace;
import candle.fw.resources.KfwBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;

import java.awt.Component;

/**
 * Push keyed table adapter. A KeyedTableAdapter that only works with a
 * PushKeyedContext; it creates that context when needed and requests its
 * model through it.
 */
public class PushKeyedTableAdapter extends KeyedTableAdapter {

	/**  */
	static Unit unit = null;
	/* Hold context reference */
	private PushKeyedContext pushKeyedContext = null;
	/* Model request */
	private PBasedRequest rqst = null;
	/* Max rows */
	private int maxRows = 100;
	/**  */
	private Bundle bundle = KfwBundle.getBundle();
	/* resetrequestneeded  */
	private boolean resetrequestneeded = false;
	/* The table under the header and above the footer that the state sets */
	private AdapterExtender basePane = new AdapterExtender(this);

	public PushKeyedTableAdapter() {
		basePane.add((Component) super.getLayoutComponent());
	}

	public Object getLayoutComponent() {
		return basePane;
	}

	public void registerComponentListeners() {
		super.registerComponentListeners();
		basePane.registerComponentListeners();
	}

	public void deregisterComponentListeners() {
		super.deregisterComponentListeners();
		basePane.deregisterComponentListeners();
	}

	/**
	 * Shows the header and the footer as the state sets them.
	 */
	public void updateComponentFromState() {
		super.updateComponentFromState();
		basePane.updateComponentFromState();
	}

	
	/**
	 * Initialize
	 * @param stateInfo State definition
	 * @return Object 
	 */
	public Object initialize(MutablePBased stateInfo) throws InvalidObjException {
		// With null state info the superclass is not initialized, and getState() is read as it
		// already is.
		if (stateInfo != null)
			super.initialize(stateInfo);
		try {
			// A non-zero "-20001" value overrides the 100-row default; null, zero, a non-Integer
			// value or a null state keeps 100.
			Integer i = (Integer) getState().getProperty("-20001");
			if (i != null)
				if (i.intValue() != 0)
					maxRows = i.intValue();
		} catch (Exception e) {
		}

		return this;
	}

	/**
	 * When an adapter is dropped on this, it traps this so we don't try to
	 * re-do what we already do.
	 * 
	 * @param sourceAdapter the adapter dropped on this adapter
	 */
	public void justDroppedOnWorkspace(Adapter sourceAdapter) {
	}

	/**
	 * Update the component
	 */
	public void updateComponentFromModel() {
		updateComponentFromModel(null);
	}

	/**
	 * Set the context
	 * 
	 * @param aContext context to set
	 */
	public void setContext(Context aContext) {
		// Contexts of any other type are ignored, and the current context stays in place.
		if (aContext != null && aContext instanceof PushKeyedContext
				&& requestIsAuthorized()) {
			this.pushKeyedContext = (PushKeyedContext) aContext;
			super.setContext(aContext);
		}
	}

	/**
	 * Is this adapter compatible with another context
	 * 
	 * @param anAdapter adapter associated with a context to check
	 * @return true if compatible, false otherwise
	 */
	public boolean isCompatibleWithContext(Adapter anAdapter) {
		boolean compat = super.isCompatibleWithContext(anAdapter);
		if (compat) {
			Context aContext = anAdapter.getContext();
			// Stricter than the superclass: the other adapter must also hold a PushKeyedContext.
			if (aContext == null || !(aContext instanceof PushKeyedContext))
				compat = false;
		}
		return compat;
	}

	/**
	 * Does this adapter have its config.
	 * 
	 * @return true if it does, false otherwise
	 */
	public boolean requestIsAuthorized() {
		return true;
	}

	/**
	 * Create a model request
	 * 
	 * @return the model request
	 */
	public PBasedRequest createModelRequest() {
		// Returning null makes resetModelRequest do nothing in this class.
		return null;
	}

	/**
	 * Create a context
	 */
	public void createContext() {
		ContextGroup cg = null;
		// With no context yet, the group comes from the workspace; otherwise an existing
		// PushKeyedContext is reused.
		if (ctx == null) {
			Workspace wksp = getWorkspace();
			if (wksp != null)
				cg = wksp.getContextGroup();
		} else {
			cg = ctx.getContextGroup();
			if (ctx instanceof PushKeyedContext)
				pushKeyedContext = (PushKeyedContext) ctx;
		}
		if (pushKeyedContext == null) {
			// Without a context group no context can be made, so the adapter stays without one.
			if (cg == null)
				return;
			pushKeyedContext = new PushKeyedContext(cg, this);
			setContext(pushKeyedContext);
		} else {
			setContext(pushKeyedContext);
		}
	}

	/** Not Currencies */
	public void dumpCurrencies() {
	}

	/**
	 * Reset the model request
	 */
	public void resetModelRequest() {
		if (requestIsAuthorized()) {
			try {
				rqst = createModelRequest();
				if (rqst != null) {
					// The adapter is deactivated while the request is swapped and the model
					// restored, then reactivated.
					deactivate();
					try {
						pushKeyedContext.setModelRequest(rqst);
						pushKeyedContext.restoreModel(0);
					} finally {
						activate();
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Factory method to create a new PushKeyedContext for this TableAdapter.
	 * 
	 * @return a newly created PushKeyedContext
	 */
	public Context makeContext(ContextGroup cg) {

		if (ctx instanceof PushKeyedContext) {
			ctx = (PushKeyedContext) ctx;
		} else {
			// A new context is created without an adapter; this adapter is bound to it below, once
			// setContext has accepted it.
			ctx = new PushKeyedContext(cg);
		}
		if (appContext != null) {
			appContext.getWindowName();
			appContext.bindObject(ctx);
		}
		setContext(ctx);
		// pushKeyedContext is set only if setContext accepted the context, so binding is skipped
		// otherwise.
		if (pushKeyedContext != null)
			pushKeyedContext.bindAdapter(this);
		return ctx;
	}

	/**
	 * Set the model
	 * 
	 * @param model the model to set for this adapter
	 */
	public void setModel(PBasedModel model) {
		// A null model is ignored, and the previous model stays.
		if (model != null) {
			super.setModel(model);
		}
	}

	/**
	 * We override this method to return the proper model from our Context. For a
	 * SitEventContext the context's cache model is returned instead of this
	 * adapter's model.
	 * 
	 * @return the model
	 */
	public PBasedModel getModel() {
		Context ctx = getContext();
		PBasedModel mdl = model;
		// For a SitEventContext the cache model replaces the model field.
		if (ctx != null && ctx instanceof SitEventContext)
			mdl = ((SitEventContext)ctx).getCacheModel();
		return mdl;
	}

	public void cleanup() {
		super.cleanup();
		bundle = null;
	}
}
