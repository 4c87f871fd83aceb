package candle.fw.pres;

import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PropertySet;

import java.awt.Component;
import java.lang.reflect.Constructor;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Hashtable;

import javax.swing.JFrame;

/**
 * Opens the dialog that an object type's action names: its arguments ("-2020") are the dialog
 * class and, optionally, the name of the static method that makes it (else a constructor makes
 * it). Each parameter of the maker is given by its type from the action context: the window of
 * the workspace (a component), the workspace, its navigator, its window's application context,
 * the view the action is taken in, the action context itself (a Hashtable), the title (a
 * String: the action's name), a new data pool, or the object the action is taken on (a model);
 * the maker that takes the most of them is used. The dialog is then initialized (its init(),
 * if it has one) and shown, unless its maker showed it.
 */
public class DialogActionHandler extends ActionHandlerAdapter {

    public void execute(Hashtable params, Object target, Object[] args) {
        try {
            Class type = Class.forName((String) args[0]);
            Member[] makers = args.length > 1 ? (Member[]) type.getMethods() : type.getConstructors();
            Member maker = null;
            Object[] given = null;
            for (int i = 0; i < makers.length; i++) {
                Class[] types = makers[i] instanceof Method ? ((Method) makers[i]).getParameterTypes()
                    : ((Constructor) makers[i]).getParameterTypes();
                Object[] values = new Object[types.length];
                boolean made = makers[i] instanceof Constructor || (makers[i].getName().equals(args[1])
                    && Modifier.isStatic(makers[i].getModifiers()));
                for (int p = 0; made && p < types.length; p++) {
                    values[p] = value(types[p], params, target);
                    made = values[p] != null;
                }
                // the maker that takes the most of the context
                if (made && (given == null || values.length > given.length)) {
                    maker = makers[i];
                    given = values;
                }
            }
            if (maker == null)
                return;
            Object dialog = maker instanceof Method ? ((Method) maker).invoke(null, given)
                : ((Constructor) maker).newInstance(given);
            if (dialog instanceof WindowAdapter) {
                try {
                    dialog.getClass().getMethod("init").invoke(dialog);
                } catch (NoSuchMethodException none) {
                    // a dialog without init is ready once made
                }
                if (!((Component) ((WindowAdapter) dialog).getComponent()).isShowing())
                    ((WindowAdapter) dialog).renderComponent();
            }
        } catch (Exception e) {
            // a dialog that cannot be made is not shown
            e.printStackTrace();
        }
    }

    /** @return the value of the action context for a parameter type, or null */
    private static Object value(Class type, Hashtable params, Object target) {
        Workspace workspace = (Workspace) params.get("WORKSPACE");
        Object frame = workspace == null || workspace.getParentContainer() == null ? null
            : workspace.getParentContainer().getComponent();
        Object[] candidates = {
            frame, frame instanceof JFrame ? ((JFrame) frame).getRootPane() : null, workspace,
            params.get("-4301"),
            workspace == null ? null : workspace.getNavigator(),
            workspace == null ? null : workspace.getAppContext(), params,
            ObjectTypeMgr.getProperty((PropertySet) params.get("-11000"), "-1022", target),
            new PBasedPanelDataPool(), target instanceof PBasedModel ? target : null };
        for (int i = 0; i < candidates.length; i++) {
            if (type.isInstance(candidates[i]))
                return candidates[i];
        }
        return null;
    }
}
