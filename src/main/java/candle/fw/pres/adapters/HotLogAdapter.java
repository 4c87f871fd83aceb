package candle.fw.pres.adapters;

import candle.fw.model.PBasedModel;
import candle.fw.pres.Adapter;
import candle.fw.pres.Context;
import candle.fw.pres.ContextGroup;
import candle.fw.pres.SitEventContext;
import candle.kjr.trace.Unit;

/**
 * The hot log: a table of the latest situation events, newest first, kept by its
 * SitEventContext as they arrive.
 */
public class HotLogAdapter extends PushKeyedTableAdapter {

    static Unit unit = null;

    /** Takes a SitEventContext; other contexts go to the push keyed table. */
    public void setContext(Context context) {
        if (context instanceof SitEventContext)
            ctx = context;
        else
            super.setContext(context);
    }

    /** Makes the view's SitEventContext in the group, unless it has one. */
    public Context makeContext(ContextGroup cg) {
        if (!(ctx instanceof SitEventContext)) {
            Context context = new SitEventContext(cg);
            if (appContext != null)
                appContext.bindObject(context);
            setContext(context);
            context.addAdapter(this);
        }
        return ctx;
    }

    /** Makes the view's context in its workspace's group, unless it has one. */
    public void createContext() {
        if (ctx == null && getWorkspace() != null)
            makeContext(getWorkspace().getContextGroup());
    }

    /** Only a view of a SitEventContext is compatible. */
    public boolean isCompatibleWithContext(Adapter adapter) {
        return adapter.getContext() instanceof SitEventContext;
    }

    /** Shows the context's log of events, whatever batch of events came in. */
    public void updateComponentFromModel(PBasedModel model) {
        PBasedModel log = getModel();
        if (log != null)
            super.updateComponentFromModel(reorderModelColumns(filterModel(log)));
    }
}
