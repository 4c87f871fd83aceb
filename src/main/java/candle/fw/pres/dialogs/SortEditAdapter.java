package candle.fw.pres.dialogs;

import candle.fw.pres.EditAdapter;
import candle.fw.pres.ResourceGroup;

/**
 * The sort page of a view's properties: a {@link SortPanel} built from this editor's model and
 * state when the page is first shown, whose setting goes back into the state when the edit is
 * applied. A page of another {@link SettingsPanel} is a subclass that names its panel and tab.
 */
public class SortEditAdapter extends EditAdapter {

    private final SettingsPanel panel;
    private final String group;

    /** The sort page. */
    public SortEditAdapter() {
        this(new SortPanel(), "SORT");
    }

    /**
     * @param panel the page's settings panel
     * @param group the resource id of the page's tab
     */
    protected SortEditAdapter(SettingsPanel panel, String group) {
        this.panel = panel;
        this.group = group;
    }

    /** @return the settings panel */
    public Object getComponent() {
        return panel;
    }

    /** Builds the panel on first use, then shows the setting of the edit state. */
    public void updateFromEditState() {
        if (panel.getState() == null)
            panel.setEditAdapter(this);
        panel.updateComponentFromState();
    }

    /** Puts the panel's setting into the edit state. */
    public void updateStateFromComponent() {
        panel.updateStateFromComponent();
    }

    /** @return the resource group of the page's tab */
    public ResourceGroup createResourceGroup() {
        ResourceGroup resources = new ResourceGroup(group);
        putProperty("-1031", resources);
        return resources;
    }
}
