package candle.fw.pres.dialogs;

import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.fw.pres.Adapter;
import candle.fw.pres.Context;
import candle.fw.pres.EditAdapter;
import candle.fw.pres.ResourceGroup;
import candle.fw.resources.KfwBundle;
import candle.kjr.panel.CPanel;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.BitSet;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The query page of a view's properties: the query the view shows, chosen in the query editor
 * ({@link QuerySelectionDialog}, opened on it), and the source of its results (panel
 * QUERY_RESULTS_SOURCE, a {@link QueryResultsSourcePanelHandler}): the system decides (the
 * navigator item's managed system), or the user assigns the managed systems and lists it runs
 * on, the request's constraint "-17005". A change gives the preview a context of its own whose
 * request runs the chosen query on the chosen systems and shows its rows; the properties editor
 * hands that context on to the view when the edit is applied.
 */
public class QueryEditAdapter extends EditAdapter implements ActionListener, QueryResultsPanelListener {

    /** The systems chosen persist with the view's request (attribute 6). */
    private static final BitSet PERSISTED = new BitSet();
    static {
        PERSISTED.set(6);
    }

    private final JPanel panel = new JPanel(new BorderLayout());
    private final JLabel name = new JLabel();
    private final JButton choose = new JButton(KfwBundle.getBundle().getString("QUERY_CHOOSE"));
    private CPanel source = KfwBundle.getBundle().getPanel("QUERY_RESULTS_SOURCE", false);
    private PBasedPanelDataPool pool;

    /** The query shown, a query of the query editor's tree, or null when it is not listed. */
    private PBasedModel query;

    /** Lays the query's name and the button that chooses it above the results source. */
    public QueryEditAdapter() {
        super();
        JPanel top = new JPanel(new BorderLayout());
        top.add(name, BorderLayout.CENTER);
        top.add(choose, BorderLayout.EAST);
        panel.add(top, BorderLayout.NORTH);
        panel.add(source, BorderLayout.CENTER);
        choose.addActionListener(this);
        ((QueryResultsSourcePanelHandler) source.getClassHandler()).addQueryResultPanelListener(this);
    }

    public Object getComponent() {
        return panel;
    }

    /** @return the resource group of the page's tab ("QUERY") */
    public ResourceGroup createResourceGroup() {
        ResourceGroup group = new ResourceGroup("QUERY");
        putProperty("-1031", group);
        return group;
    }

    /** Shows the query that the preview's request runs and the systems it runs on. */
    public void updateFromEditState() {
        PBasedRequest request = ((Adapter) getEditDef()).getContext().getModelRequest();
        PropertySet template = new PropertySet();
        template.putProperty("-1020", request.getOperand());
        try {
            query = (PBasedModel) QuerySelectionDialog.createQueryByAppTree().findFirstNode(template);
        } catch (Exception e) {
            query = null;
        }
        name.setText(String.valueOf(query == null ? request.getOperand() : query.getProperty("-1022")));
        Sequence systems = (Sequence) request.getConstraint("-17005");
        pool = SituationDistributionPanel.pool(systems == null ? new Array() : systems,
            query == null ? null : (String) query.getProperty("-1032"));
        pool.setInitialValue(QueryResultsSourcePanelHandler.IMPLICIT_SELECTION, Boolean.valueOf(systems == null));
        pool.setInitialValue(DistributionPanelHandler.READ_ONLY, Boolean.valueOf(systems == null));
        source.setData(pool);
    }

    /**
     * Gives the preview a context of its own, of the kind of the one it has, whose request runs
     * the query shown on the systems chosen and holds its rows.
     */
    private void preview() {
        source.getData();
        Adapter view = (Adapter) getEditDef();
        Context shown = view.getContext();
        PBasedRequest request = new PBasedRequest(shown.getModelRequest(), true);
        if (query != null) {
            request.putProperty("-2003", query.getProperty("-1020"));
        }
        if (Boolean.TRUE.equals(pool.getCurrentValue(QueryResultsSourcePanelHandler.IMPLICIT_SELECTION))) {
            request.removeConstraint("-17005");
        } else {
            request.putConstraintElement(new PropertyElement("-17005", SituationDistributionPanel.names(pool), PERSISTED));
        }
        if (request.equals(shown.getModelRequest())) {
            return;
        }
        try {
            Context own = (Context) shown.getClass().newInstance();
            own.setModelRequest(request);
            request.execute();
            own.setModel((PBasedModel) request.getResult());
            view.setContext(own);
            // a preview that shows rows shows the query's now, and the pages take them
            if (view.getModel() != null) {
                view.setModel(own.getModel());
                view.updateComponentFromModel();
            }
        } catch (Exception e) {
            // a query that cannot run leaves the preview as it was
        }
        updateFromEditState();
    }

    /** Opens the query editor on the query shown; the query shown there on OK is the view's. */
    public void actionPerformed(ActionEvent e) {
        QuerySelectionDialog dialog = new QuerySelectionDialog(panel, query);
        dialog.setVisible(true);
        if (dialog.getChosenQuery() != null) {
            query = dialog.getChosenQuery();
            preview();
        }
    }

    public void implicitSelectionMode(boolean selected) {
        preview();
    }

    public void explicitSelectionMode(boolean selected) {
        preview();
    }

    /** The systems of the query's application are offered in both modes. */
    public void showAllForApplication(boolean showAll) {
    }

    public void assignedListModified(Array assignedList) {
        preview();
    }

    /** Releases the panel. */
    public void cleanup() {
        super.cleanup();
        choose.removeActionListener(this);
        if (source != null) {
            source.cleanup();
            source = null;
        }
    }
}
