package candle.fw.pres.dialogs;

import candle.fw.pres.ActionHandlerAdapter;

import java.util.Hashtable;

/**
 * Takes the actions of a row of the user administration dialog (the popup menu of its user
 * table, object type kfw.UserAdminRow) on the dialog that the action context holds: the argument
 * names the action, MODIFY, CREATE, CREATEANOTHER or REMOVE, and each is enabled as the dialog
 * says. A user is modified once its row has loaded.
 */
public class UserAdministrationActionHandler extends ActionHandlerAdapter {

    public boolean isEnabled(Hashtable params, Object target, Object[] args) {
        UserAdministrationDialog dialog = dialog(params);
        if ("MODIFY".equals(args[0]))
            return dialog.isModifyUserInContext();
        if ("CREATE".equals(args[0]))
            return dialog.isCreateNewInContext();
        if ("CREATEANOTHER".equals(args[0]))
            return dialog.isCreateAnotherInContext();
        return dialog.isRemoveInContext();
    }

    public void execute(Hashtable params, Object target, Object[] args) {
        UserAdministrationDialog dialog = dialog(params);
        if ("MODIFY".equals(args[0])) {
            // while the row's user is loading, the dialog modifies it once it has loaded
            if (dialog.rowSelectionAllowed)
                dialog.modifyUser();
            else
                dialog.modifyUserAfterFetch = true;
        } else if ("CREATE".equals(args[0]))
            dialog.createNewUser();
        else if ("CREATEANOTHER".equals(args[0]))
            dialog.createAnotherUser();
        else
            dialog.removeUsers();
    }

    private static UserAdministrationDialog dialog(Hashtable params) {
        return (UserAdministrationDialog) params.get(UserAdministrationDialog.CONTEXT_DIALOG);
    }
}
