package candle.fw.pres;

import candle.fw.model.Operation;
import candle.fw.model.PropertyContextPool;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The contexts of a workspace. The group restores, pauses and cancels them together, and
 * counts their realization votes during a workspace switch: once every context has voted, the
 * group votes for its workspace.
 */
public class ContextGroup {

    private final Vector contexts = new Vector();
    private final Workspace workspace;
    private int realizedVotes = 0;

    /**
     * @param workspace the workspace of the contexts, may be null
     */
    public ContextGroup(Workspace workspace) {
        this.workspace = workspace;
    }

    /** @param context a context that joins the group */
    public void addContext(Context context) {
        if (!contexts.contains(context))
            contexts.addElement(context);
    }

    /** @param context a context that leaves the group */
    public void removeContext(Context context) {
        contexts.removeElement(context);
    }

    /** @return the contexts of the group */
    public Enumeration contexts() {
        return ((Vector) contexts.clone()).elements();
    }

    /** @return the adapters of every context of the group */
    public Enumeration findAllAdapters() {
        Vector adapters = new Vector();
        Enumeration e = contexts();
        while (e.hasMoreElements()) {
            Enumeration a = ((Context) e.nextElement()).getAdapters();
            while (a != null && a.hasMoreElements())
                adapters.addElement(a.nextElement());
        }
        return adapters.elements();
    }

    /**
     * Restores the model of every context of the group.
     *
     * @param pool the properties that resolve the references in the requests
     * @param pagingDirection the paging direction
     */
    public void restoreModel(PropertyContextPool pool, int pagingDirection) {
        Enumeration e = contexts();
        while (e.hasMoreElements())
            restoreModel((Context) e.nextElement(), pool, pagingDirection);
    }

    /**
     * Restores the model of one context of the group.
     *
     * @param context the context
     * @param pool the properties that resolve the references in its request
     * @param pagingDirection the paging direction
     */
    public void restoreModel(Context context, PropertyContextPool pool, int pagingDirection) {
        if (context != null)
            context.restoreModel(pool, pagingDirection);
    }

    /** Cancels the outstanding request of every context. */
    public void cancelAllRequests() {
        Enumeration e = contexts();
        while (e.hasMoreElements())
            ((Context) e.nextElement()).cancelRequest();
    }

    /** Pauses the automatic refresh of every context. */
    public void pauseAutoRefresh() {
        Enumeration e = contexts();
        while (e.hasMoreElements())
            ((Context) e.nextElement()).pauseAutoRefresh();
    }

    /** Resumes the automatic refresh of every context. */
    public void resumeAutoRefresh() {
        Enumeration e = contexts();
        while (e.hasMoreElements())
            ((Context) e.nextElement()).resumeAutoRefresh();
    }

    /**
     * A context of the group (or, for null, an adapter outside any context) is realized. Once
     * the votes reach the number of contexts, the group votes for its workspace and a new count
     * starts.
     *
     * @param context the context realized, or null
     */
    public synchronized void voteContextGroupRealized(Context context) {
        realizedVotes++;
        if (realizedVotes >= contexts.size()) {
            realizedVotes = 0;
            if (workspace != null)
                workspace.voteWorkspaceSwitch();
        }
    }

    /** A request of a context completed; the context has taken its model. */
    public void operationCompleted(Operation operation) {
    }

    /** A request of a context was canceled; the context has voted for itself. */
    public void operationCanceled(Operation operation) {
    }

    /** A request of a context failed; the context has taken what it returned. */
    public void operationFailed(Operation operation) {
    }
}
