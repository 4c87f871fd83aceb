package candle.fw.pres.dialogs;

import candle.fw.model.PBasedModel;
import candle.fw.pres.EditAdapter;
import candle.fw.pres.ResourceGroup;
import candle.fw.resources.KfwBundle;
import candle.kjr.resource.Bundle;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Editing adapter of the action a situation takes when it becomes true, a tab of the situation
 * editor: the system command ("-17009"), and whether it runs for each row that is true
 * ("-17010"), at each interval while it stays true ("-17011") and on the monitoring server
 * ("-17012"). The command may be changed only where the dialog allows it
 * ("SituationPropertiesDialog.actionModifyAllowed").
 */
public class SituationActionPanel extends EditAdapter {

    private static final String[] FLAGS = { "-17010", "-17011", "-17012" };

    private transient JPanel basePane;
    private transient JTextField command;
    private transient JCheckBox[] options = new JCheckBox[FLAGS.length];

    /** Lays out the command and its options. */
    public SituationActionPanel() {
        super();
        Bundle bundle = KfwBundle.getBundle();
        command = new JTextField();
        JPanel fields = new JPanel(new GridLayout(0, 1));
        fields.add(new JLabel(bundle.getString("TAKEACTION.COMMAND")));
        fields.add(command);
        for (int i = 0; i < FLAGS.length; i++) {
            options[i] = new JCheckBox(bundle.getString("TAKEACTION" + FLAGS[i]));
            fields.add(options[i]);
        }
        basePane = new JPanel(new BorderLayout());
        basePane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        basePane.add(fields, BorderLayout.NORTH);
    }

    /** Shows the edit model once; the editor makes its tabs anew for each situation. */
    public void activate() {
        if (!isActive()) {
            super.activate();
        }
    }

    /** @return the group whose name titles the tab */
    public ResourceGroup createResourceGroup() {
        ResourceGroup group = new ResourceGroup("TAKEACTION");
        putProperty("-1031", group);
        return group;
    }

    public Object getComponent() {
        return basePane;
    }

    /** Shows the action of the edit model. */
    public void updateFromEditState() {
        PBasedModel model = getEditModel();
        if (model != null) {
            command.setText((String) model.getProperty("-17009", ""));
            boolean editable = !Boolean.FALSE.equals(model.getProperty("-1036"))
                && !Boolean.FALSE.equals(model.getProperty("SituationPropertiesDialog.actionModifyAllowed"));
            command.setEditable(editable);
            for (int i = 0; i < FLAGS.length; i++) {
                options[i].setSelected(Boolean.TRUE.equals(model.getProperty(FLAGS[i])));
                options[i].setEnabled(editable);
            }
        }
    }

    /** Writes the action into the edit model. */
    public void updateStateFromComponent() {
        PBasedModel model = getEditModel();
        if (model != null) {
            if (!isActive()) {
                updateFromEditState();
            }
            model.putProperty("-17009", command.getText());
            for (int i = 0; i < FLAGS.length; i++) {
                model.putProperty(FLAGS[i], Boolean.valueOf(options[i].isSelected()));
            }
        }
    }

    /** Releases the components. */
    public void cleanup() {
        super.cleanup();
        if (basePane != null) {
            basePane.removeAll();
            basePane = null;
        }
        command = null;
    }
}
