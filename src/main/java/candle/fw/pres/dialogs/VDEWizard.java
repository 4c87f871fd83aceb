package candle.fw.pres.dialogs;

import candle.kjr.help.HelpManager;
import candle.kjr.resource.Bundle;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A one-step prompt for a value, such as the name a script is saved under.
 */
public class VDEWizard {

    private VDEWizard() {
    }

    /**
     * Asks for a value in a modal dialog with a message, a labelled field and OK, Cancel and Help
     * buttons. Help shows the help of script management and asks again; Enter in the field is OK.
     *
     * @param owner the window the dialog belongs to
     * @param message the message above the field
     * @param okText the text of the OK button
     * @param cancelText the text of the Cancel button
     * @param helpText the text of the Help button
     * @param defaultButton the index of the default button (0 OK, 1 Cancel, 2 Help)
     * @param initialValue the value the field starts with
     * @param x the dialog's horizontal offset from the owner
     * @param y the dialog's vertical offset from the owner
     * @param title the dialog's title
     * @param prompt the label of the field
     * @param bundle the bundle of the caller's strings
     * @return the value entered, trimmed, or null when cancelled
     */
    public static String promptWizard(Component owner, String message, String okText, String cancelText,
            String helpText, int defaultButton, String initialValue, int x, int y, String title, String prompt,
            Bundle bundle) {
        final JTextField field = new JTextField(initialValue, 20);
        JPanel panel = new JPanel(new BorderLayout(5, 5));
        panel.add(new JLabel(message), BorderLayout.NORTH);
        panel.add(new JLabel(prompt), BorderLayout.WEST);
        panel.add(field, BorderLayout.CENTER);
        Object[] options = { okText, cancelText, helpText };
        final JOptionPane pane = new JOptionPane(panel, JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION, null,
                options, options[defaultButton]);
        field.addActionListener(e -> pane.setValue(okText));
        while (true) {
            JDialog dialog = pane.createDialog(owner, title);
            if (owner != null && owner.isShowing()) {
                Point p = owner.getLocationOnScreen();
                dialog.setLocation(p.x + x, p.y + y);
            }
            pane.setValue(JOptionPane.UNINITIALIZED_VALUE);
            dialog.setVisible(true);
            dialog.dispose();
            Object value = pane.getValue();
            if (value == helpText) {
                HelpManager.loadTopic("kfw.dialog.terminalmanagescripts", null);
                continue;
            }
            return value == okText ? field.getText().trim() : null;
        }
    }
}
