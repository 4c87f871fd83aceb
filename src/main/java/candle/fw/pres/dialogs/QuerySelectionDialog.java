package candle.fw.pres.dialogs;

import candle.fw.model.Attribute;
import candle.fw.model.ExpressionHelper;
import candle.fw.model.ModelEvent;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.model.UserManager;
import candle.fw.pres.EditAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.adapters.PanelAdapter;
import candle.fw.pres.adapters.QueryTableAdapter;
import candle.fw.pres.adapters.TreeAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.util.ExpressionDefinition;
import candle.kjr.help.HelpManager;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;
import candle.kjr.util.Affinity;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * The query selection dialog: a tree of the queries by application (the root, an "AGENT" node
 * for each application with its affinity as "-1020", and the queries, type "QUERY", under it),
 * loaded in the background by {@link QuerySelectionDialogLoader} and set up by
 * {@link QuerySelectionDialogInitializer}, which selects the query the dialog opens on. The
 * "create new query" button, enabled for users who may modify queries, opens
 * {@link CreateQueryDialog} and adds the new query under its application.
 * <p>
 * A query selected in the tree shows its specification beside it: a {@link QueryTableAdapter}
 * of its columns and their conditions (a query without columns asks for its attributes first),
 * and a button that opens {@link AdvancedQueryOptionsDialog} on it. The specification is kept in
 * the query's "-1039": its tables ("-16002"), its columns ("-16003", "TABLE.COLUMN" or a function
 * of one) and its formula ("-17007"); the query keeps its first table ("-16002") and the affinity
 * of its attributes ("-1028"). OK saves the queries created or shown to a user who may modify
 * them (request "QUERY", operation 1, operand the query's id, the query as object).
 * <p>
 * The query tree last loaded is kept for the other query dialogs ({@link #getTreeModel}).
 * Opened from the Query page of a view's properties ({@link QueryEditAdapter}), the query shown
 * on OK becomes the view's ({@link #getChosenQuery}).
 */
public class QuerySelectionDialog extends BasePropertiesDialog implements ActionListener
{
    static Unit unit = null;

    /** The query tree last loaded, or null. */
    static PBasedTree treeModel;

    /** The query the dialog opens on (-1020 id, -1022 name, -1032 affinity), or null. */
    PBasedModel theModel;

    /** Creates a new query; enabled once the tree is loaded, for users who may modify queries. */
    JButton createNew;

    /** The pane beside the tree. */
    JPanel panel;

    /** Opens the advanced options of the query shown. */
    JButton advanced;

    /** The query shown, its specification, and the queries to save on OK. */
    private PBasedModel shown;
    /** The query shown when OK was chosen, or null. */
    private PBasedModel chosen;
    private QueryTableAdapter specification;
    private final Array changed = new Array();

    /**
     * Builds the dialog and starts loading the query tree.
     *
     * @param parent the parent container
     * @param model  the query to select first, or null
     */
    public QuerySelectionDialog(Container parent, PBasedModel model)
    {
        super(parent, true, EditButtonPanel.OK_CANCEL_HELP, false);
        theModel = model;
        setTitle(bundle.getString("KFWc0090"));
        setResizable(true);

        createNew = new JButton(bundle.getString("KFWc0091"));
        createNew.setEnabled(false);
        createNew.addActionListener(this);
        advanced = new JButton(bundle.getString("KFWc0098s") + "...");
        advanced.setEnabled(false);
        advanced.addActionListener(this);
        panel = new JPanel(new BorderLayout());
        panel.add(createNew, BorderLayout.NORTH);
        panel.add(advanced, BorderLayout.SOUTH);
        PanelAdapter panelAdapter = new PanelAdapter();
        panelAdapter.addComponent(panel);
        setPresentationAdapter(panelAdapter, 1);

        TreeAdapter navigator = (TreeAdapter) getNavigatorAdapter();
        UIFeedbackMgr.setForegroundBusy((Component) navigator.getComponent(), true, true, false);
        UIFeedbackMgr.setForegroundBusy(panel, true, true, false);
        new QuerySelectionDialogLoader(this, navigator).start();
    }

    /**
     * Reads the query definitions (request "QUERY", operation 0, operand "*") and builds the
     * tree of queries by application. Queries without an affinity hang from the root.
     *
     * @return the tree
     * @exception Exception the queries cannot be read
     */
    static PBasedTree createQueryByAppTree() throws Exception
    {
        PBasedRequest request = RequestFactory.makeRequest("QUERY", 0, "QUERY", "*");
        request.execute();
        Sequence queries = (Sequence) request.getResult();
        request.cleanup();

        PBasedTree tree = new PBasedTree();
        String rootName = bundle.getString("KFWc0090a");
        PBasedModel root = new PBasedModel(rootName, "NODE", rootName);
        tree.add(root);
        for (Enumeration e = queries.elements(); e.hasMoreElements(); )
        {
            PBasedModel query = new PBasedModel();
            query.setProperties((PBased) e.nextElement());
            query.putProperty("-1021", "QUERY");
            tree.addEdge(applicationNode(tree, (String) query.getProperty("-1032")), query, null);
        }
        return tree;
    }

    /** Returns the node of the application of an affinity, adding it under the root if needed. */
    private static Object applicationNode(PBasedTree tree, String affinity)
    {
        if (affinity == null || affinity.length() == 0)
        {
            return tree.getRootNode();
        }
        PropertySet template = new PropertySet();
        template.putProperty("-1021", "AGENT");
        template.putProperty("-1020", affinity);
        Object node = tree.findFirstNode(template);
        if (node == null)
        {
            String name = affinity;
            try
            {
                Affinity application = new Affinity(affinity);
                application.clearAllFeatures();
                application.clearAllVersions();
                name = application.getApplicationName();
            }
            catch (Exception e)
            {
            }
            node = new PBasedModel(affinity, "AGENT", name);
            tree.addEdge(tree.getRootNode(), node, null);
        }
        return node;
    }

    /**
     * Shows the specification of a query selected in the tree.
     */
    public void modelSelected(ModelEvent e)
    {
        PBasedModel node = (PBasedModel) e.getModel();
        if (node == shown || !"QUERY".equals(node.getProperty("-1021")))
        {
            return;
        }
        storeSpecification();
        if (specification != null)
        {
            panel.remove((Component) specification.getLayoutComponent());
        }
        boolean modify = UserManager.getCurrentUser().isPermitted("KFW/QUERY/*/MODIFY");
        shown = node;
        if (shown.getProperty("-1039") == null)
        {
            PropertySet options = new PropertySet();
            options.putProperty("-16002", new Array());
            options.putProperty("-16003", new Array());
            shown.putProperty("-1039", options);
        }
        if (shown.getProperty("-1028") == null)
        {
            shown.putProperty("-1028", shown.getProperty("-1032", ""));
        }
        specification = (QueryTableAdapter) QueryTableAdapter.make();
        // the table shows and edits its model itself under an editor: this pane
        specification.setEditAdapter(new EditAdapter()
        {
            public Object getComponent()
            {
                return panel;
            }
        });
        specification.setParentContainer(panel);
        panel.add((Component) specification.getLayoutComponent(), BorderLayout.CENTER);
        specification.setModel(shown, modify);
        advanced.setEnabled(modify);
        if (modify && !changed.contains(shown))
        {
            changed.add(shown);
        }
        panel.revalidate();
    }

    /**
     * Writes the specification shown into its query: the formula and the columns into "-1039",
     * the table of the first column into both.
     */
    private void storeSpecification()
    {
        if (specification == null)
        {
            return;
        }
        MutablePBased options = (MutablePBased) shown.getProperty("-1039");
        Array tables = new Array();
        Array columns = new Array();
        for (Enumeration e = specification.getTable().columnElements(); e.hasMoreElements(); )
        {
            Attribute column = (Attribute) e.nextElement();
            String table = (String) column.getProperty("-16002");
            if (tables.size() == 0)
            {
                tables.add(table);
                shown.putProperty("-16002", table);
            }
            columns.add(specification.updateVisRowWithFunctions(table + "." + column.getProperty("-16003")));
        }
        options.putProperty("-16002", tables);
        options.putProperty("-16003", columns);
        try
        {
            specification.updateStateFromComponent();
        }
        catch (IllegalStateException noConditions)
        {
            // a query without conditions returns every row
        }
        Object formula = shown.getProperty("-17007");
        if (formula != null)
        {
            options.putProperty("-17007", formula);
        }
        else
        {
            options.removeProperty("-17007");
        }
    }

    /**
     * Creates a new query and adds it to the tree, or opens the advanced options of the query
     * shown.
     */
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == advanced)
        {
            storeSpecification();
            // the options are those of the query's table: a query without attributes has none
            if (specification.getTable().getColumnCount() > 0)
            {
                new AdvancedQueryOptionsDialog(getWindow(), shown, bundle.getString("KFWc0098s")).setVisible(true);
            }
            return;
        }
        PBasedModel query = new PBasedModel(null, "QUERY", null);
        new CreateQueryDialog(getWindow(), query, bundle.getString("KFWc0091")).setVisible(true);
        String name = (String) query.getProperty("-1022");
        PBasedTree tree = (PBasedTree) getNavigatorModel();
        if (name != null && tree != null)
        {
            query.putProperty("-1020", name);
            tree.addEdge(applicationNode(tree, (String) query.getProperty("-1032")), query, null);
            getNavigatorAdapter().updateComponentFromModel();
            changed.add(query);
            ((TreeAdapter) getNavigatorAdapter()).selectObject(query, true);
        }
    }

    /**
     * Saves the queries created or shown, then closes.
     */
    public void editOK(EditEvent event)
    {
        storeSpecification();
        try
        {
            for (Enumeration e = changed.elements(); e.hasMoreElements(); )
            {
                PBasedModel query = (PBasedModel) e.nextElement();
                PropertySet object = new PropertySet();
                object.setProperties(query);
                object.removeProperty("-17013");
                object.removeProperty("-17035");
                PBasedRequest request = RequestFactory.makeRequest("QUERY", 1, "QUERY",
                    query.getProperty("-1020"));
                request.setObject(object);
                try
                {
                    request.execute();
                }
                finally
                {
                    request.cleanup();
                }
            }
        }
        catch (Exception e)
        {
            setStatus(e.toString());
            return;
        }
        chosen = shown;
        end();
        close();
    }

    public void editCancel(EditEvent event)
    {
        end();
        close();
    }

    public void editHelp(EditEvent event)
    {
        HelpManager.loadTopic("kfw.dialog.createquery", null);
    }

    public void cleanup()
    {
        if (createNew != null)
        {
            createNew.removeActionListener(this);
            advanced.removeActionListener(this);
        }
        super.cleanup();
        createNew = null;
        advanced = null;
        panel = null;
        theModel = null;
        shown = null;
        specification = null;
    }

    /**
     * @return the query shown when OK was chosen, such as a view's query chosen in its
     *         properties; null when the dialog was cancelled
     */
    public PBasedModel getChosenQuery()
    {
        return chosen;
    }

    /**
     * @return the query tree last loaded, or null
     */
    public static PBasedTree getTreeModel()
    {
        return treeModel;
    }

    /**
     * Tells whether a query reads the monitoring server's own data rather than another data
     * source: it names no data source ("-2504"), or the one whose id ("-2507") is the bundle's
     * "KFWhc010".
     *
     * @param queryModel the query
     * @return true for the default data source
     */
    public static boolean isDefaultDataSource(PBased queryModel)
    {
        Object source = queryModel.getProperty("-2504");
        return !(source instanceof PBased)
            || bundle.getString("KFWhc010").equals(((PBased) source).getProperty("-2507"));
    }

    /**
     * Returns the first or last row function of a formula, such as "FIRST(10)".
     *
     * @param formula a formula ("-17007") that holds a FIRST( or LAST( function
     * @return the function text, or null when the formula holds none
     */
    public static String extractFirstLastFunction(Sequence formula)
    {
        ExpressionDefinition definition = ExpressionHelper.decomposeFormula(formula);
        String text = definition == null ? "" : definition.toString();
        int start = text.indexOf("FIRST(");
        if (start < 0)
        {
            start = text.indexOf("LAST(");
        }
        int end = start < 0 ? -1 : text.indexOf(')', start);
        return end < 0 ? null : text.substring(start, end + 1);
    }

    private static final Bundle bundle = KfwBundle.getBundle();
}
