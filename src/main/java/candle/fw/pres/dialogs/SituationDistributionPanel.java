package candle.fw.pres.dialogs;

import candle.fw.model.ManagedSystemListHelper;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.pres.EditAdapter;
import candle.fw.pres.ResourceGroup;
import candle.fw.resources.KfwBundle;
import candle.kjr.panel.CPanel;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;

import java.util.Enumeration;

/**
 * Editing adapter of a situation's distribution, a tab of the situation editor: the managed
 * systems and managed system lists it runs on ("-17005", their names), chosen from those of
 * its application ("-1032") in the distribution panel (KFWc0082, a DistributionPanelHandler).
 */
public class SituationDistributionPanel extends EditAdapter {

    private transient CPanel dataPane;
    private transient PBasedPanelDataPool pool;

    /** Loads the distribution panel. */
    public SituationDistributionPanel() {
        super();
        dataPane = KfwBundle.getBundle().getPanel("KFWc0082", false);
    }

    /** Shows the edit model once; the editor makes its tabs anew for each situation. */
    public void activate() {
        if (!isActive()) {
            super.activate();
        }
    }

    /** @return the group whose name titles the tab */
    public ResourceGroup createResourceGroup() {
        ResourceGroup group = new ResourceGroup("SYSTEMS");
        putProperty("-1031", group);
        return group;
    }

    public Object getComponent() {
        return dataPane;
    }

    /** Shows the assigned names and the systems and lists that may still be added. */
    public void updateFromEditState() {
        PBasedModel model = getEditModel();
        if (model != null) {
            pool = pool((Sequence) model.getProperty("-17005", new Array()), (String) model.getProperty("-1032"));
            pool.setInitialValue(DistributionPanelHandler.READ_ONLY, Boolean.FALSE.equals(model.getProperty("-1036")));
            dataPane.setData(pool);
        }
    }

    /**
     * @param names the names of the assigned managed systems and managed system lists
     * @param affinity the application whose systems and lists may be added
     * @return the data of a distribution panel: the assigned names, and the systems and lists of
     *         the application that may still be added
     */
    static PBasedPanelDataPool pool(Sequence names, String affinity) {
        PBased all = ManagedSystemListHelper.GetManagedSystemLists("-16600", affinity, false);
        Sequence lists = all == null ? null : (Sequence) all.getProperty("NODELIST");
        Array listNames = new Array();
        for (Enumeration e = lists == null ? new Array().elements() : lists.elements(); e.hasMoreElements(); ) {
            listNames.add(((PBased) e.nextElement()).getProperty("-1020"));
        }
        Array assigned = new Array();
        for (Enumeration e = names.elements(); e.hasMoreElements(); ) {
            Object name = e.nextElement();
            assigned.add(new Pair(name, Integer.valueOf(listNames.contains(name)
                ? DistributionPanelHandler.MANAGED_SYSTEM_LIST : DistributionPanelHandler.MANAGED_SYSTEM)));
        }
        Array systems = new Array();
        Array systemLists = new Array();
        if (all != null) {
            DistributionPanelHandler.populateAvailableList(systems, (Sequence) all.getProperty("-1043"), assigned, true);
            DistributionPanelHandler.populateAvailableList(systemLists, lists, assigned, false);
        }
        PBasedPanelDataPool pool = new PBasedPanelDataPool();
        pool.setInitialValue(DistributionPanelHandler.ASSIGNED_LIST, assigned);
        pool.setInitialValue(DistributionPanelHandler.AVAIL_MS_LIST, systems);
        pool.setInitialValue(DistributionPanelHandler.AVAIL_MSL_LIST, systemLists);
        return pool;
    }

    /** Writes the names of the assigned systems and lists into the edit model. */
    public void updateStateFromComponent() {
        PBasedModel model = getEditModel();
        if (model != null) {
            if (pool == null) {
                updateFromEditState();
            }
            dataPane.getData();
            model.putProperty("-17005", names(pool));
        }
    }

    /** @return the names of the systems and lists assigned in a distribution panel's data */
    static Array names(PBasedPanelDataPool pool) {
        Array names = new Array();
        Sequence assigned = (Sequence) pool.getCurrentValue(DistributionPanelHandler.ASSIGNED_LIST);
        for (Enumeration e = assigned.elements(); e.hasMoreElements(); ) {
            names.add(((Pair) e.nextElement()).first);
        }
        return names;
    }

    /** Releases the panel. */
    public void cleanup() {
        super.cleanup();
        pool = null;
        if (dataPane != null) {
            dataPane.cleanup();
            dataPane = null;
        }
    }
}
