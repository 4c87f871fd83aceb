package candle.fw.pres.dialogs;

import candle.fw.model.PBasedModel;
import candle.fw.pres.EditAdapter;
import candle.fw.pres.ResourceGroup;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Editing adapter of a situation's expert advice ("-17004"), the text shown to whoever handles
 * its events; a tab of the situation editor.
 */
public class SituationAdvicePanel extends EditAdapter {

    private transient JPanel basePane;
    private transient JTextArea advice;

    /** Lays out the text area. */
    public SituationAdvicePanel() {
        super();
        advice = new JTextArea();
        advice.setLineWrap(true);
        advice.setWrapStyleWord(true);
        basePane = new JPanel(new BorderLayout());
        basePane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        basePane.add(new JScrollPane(advice), BorderLayout.CENTER);
    }

    /** Shows the edit model once; the editor makes its tabs anew for each situation. */
    public void activate() {
        if (!isActive()) {
            super.activate();
        }
    }

    /** @return the group whose name titles the tab */
    public ResourceGroup createResourceGroup() {
        ResourceGroup group = new ResourceGroup("SITADVICE");
        putProperty("-1031", group);
        return group;
    }

    public Object getComponent() {
        return basePane;
    }

    /** Shows the advice of the edit model. */
    public void updateFromEditState() {
        PBasedModel model = getEditModel();
        if (model != null) {
            advice.setText((String) model.getProperty("-17004", ""));
            advice.setEditable(!Boolean.FALSE.equals(model.getProperty("-1036")));
        }
    }

    /** Writes the advice into the edit model. */
    public void updateStateFromComponent() {
        PBasedModel model = getEditModel();
        if (model != null) {
            if (!isActive()) {
                updateFromEditState();
            }
            model.putProperty("-17004", advice.getText());
        }
    }

    /** Releases the components. */
    public void cleanup() {
        super.cleanup();
        if (basePane != null) {
            basePane.removeAll();
            basePane = null;
        }
        advice = null;
    }
}
