package candle.fw.pres.dialogs;

import candle.fw.model.PBasedModel;
import candle.fw.pres.ActionHandlerAdapter;

import java.util.Hashtable;

/**
 * Handler of the object action "kfw.SelectSituation": a situation selected in the tree of the
 * situation editor is opened for editing there. The situation may be modified, and its action
 * too, unless it is marked not editable ("-1036" false); "-17034" tells whether it is assigned.
 */
public class SelectSituationActionHandler extends ActionHandlerAdapter {

    /**
     * Opens the situation in the dialog found under "SituationPropertiesDialog".
     *
     * @param context the action context of the situation tree
     * @param target the selected tree node
     * @param args not used
     */
    public void execute(Hashtable context, Object target, Object[] args) {
        SituationPropertiesDialog dialog = (SituationPropertiesDialog) context.get("SituationPropertiesDialog");
        PBasedModel situation = (PBasedModel) ((SituationPropertiesDialog.SelectedTreeNode) target).getObject();
        boolean modify = !Boolean.FALSE.equals(situation.getProperty("-1036"));
        dialog.selectSituation(situation, modify, modify, Boolean.TRUE.equals(situation.getProperty("-17034")));
    }
}
