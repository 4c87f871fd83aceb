package candle.fw.pres.dialogs;

import candle.fw.pres.EditAdapter;
import candle.fw.pres.ResourceGroup;

/**
 * The sort page of a view's properties: a {@link SortPanel} built from this editor's model and
 * state when the page is first shown, whose setting goes back into the state when the edit is
 * applied.
 */
public class SortEditAdapter extends EditAdapter {

    private final SortPanel panel = new SortPanel();

    /** @return the sort panel */
    public Object getComponent() {
        return panel;
    }

    /** Builds the panel on first use, then shows the sort setting of the edit state. */
    public void updateFromEditState() {
        if (panel.getState() == null)
            panel.setEditAdapter(this);
        panel.updateComponentFromState();
    }

    /** Puts the panel's sort setting into the edit state. */
    public void updateStateFromComponent() {
        panel.updateStateFromComponent();
    }

    /** @return the resource group of the page's tab ("SORT") */
    public ResourceGroup createResourceGroup() {
        ResourceGroup group = new ResourceGroup("SORT");
        putProperty("-1031", group);
        return group;
    }
}
