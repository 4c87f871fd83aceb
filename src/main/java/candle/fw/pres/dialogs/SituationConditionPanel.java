package candle.fw.pres.dialogs;

import candle.fw.model.InvalidObjException;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PropertySet;
import candle.fw.pres.EditAdapter;
import candle.fw.pres.ResString;
import candle.fw.pres.ResourceGroup;
import candle.fw.pres.WindowAdapter;
import candle.fw.pres.adapters.GridCellComposite;
import candle.fw.pres.adapters.PredicateTableAdapter;
import candle.fw.resources.KfwBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.DurationSpinner;

import com.objectspace.jgl.Sequence;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Editing adapter of a situation's condition, the first tab of the situation editor: the
 * predicates of its formula in a grid (written back as "-17007"), with the cell edited shown
 * above it and the formula shown on request, how often it is sampled ("-17001", seconds), the
 * state it raises ("-17003": 90 critical, 30 warning, 25 informational), whether it starts with
 * the server ("-17002"), its sound ("-10600", edited in the SoundOptionsDialog) and its advanced
 * options (persistence "-17026", display item "-17027" of group "-17028", edited in the
 * AdvancedSituationPredicatesDialog).
 */
public class SituationConditionPanel extends EditAdapter implements ActionListener {

    /** The states offered, by severity. */
    private static final int[] SEVERITIES = { 90, 30, 25 };
    private static final String[] STATES = { "Critical", "Warning", "Informational" };

    private transient PredicateTableAdapter grid;
    private transient GridCellComposite gridPane;
    private transient JPanel basePane;
    private transient DurationSpinner interval;
    private transient JComboBox state;
    private transient JCheckBox autoStart;
    private transient JButton sound;
    private transient JButton advanced;

    /** Lays out the grid and the settings below it. */
    public SituationConditionPanel() {
        super();
        Bundle bundle = KfwBundle.getBundle();
        grid = (PredicateTableAdapter) PredicateTableAdapter.make();
        grid.setEditAdapter(this);
        bindAdapter(grid);
        grid.registerComponentListeners();
        interval = new DurationSpinner();
        state = new JComboBox();
        for (int i = 0; i < STATES.length; i++) {
            state.addItem(ResString.getString(STATES[i]));
        }
        autoStart = new JCheckBox(bundle.getString("SITCONDITION.AUTOSTART"));
        sound = new JButton(bundle.getString("KFWz002001"));
        sound.addActionListener(this);
        advanced = new JButton(bundle.getString("KFWc0200"));
        advanced.addActionListener(this);

        JPanel settings = new JPanel(new GridLayout(0, 1));
        JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT));
        row.add(new JLabel(bundle.getString("SITCONDITION.INTERVAL")));
        row.add(interval);
        row.add(new JLabel(bundle.getString("SITCONDITION.STATE")));
        row.add(state);
        settings.add(row);
        row = new JPanel(new FlowLayout(FlowLayout.LEFT));
        row.add(autoStart);
        row.add(sound);
        row.add(advanced);
        settings.add(row);
        basePane = new JPanel(new BorderLayout());
        basePane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        gridPane = new GridCellComposite(grid, "SITCONDITION",
            new Font(bundle.getString("font0001"), Font.PLAIN, 12));
        basePane.add(gridPane, BorderLayout.CENTER);
        basePane.add(settings, BorderLayout.SOUTH);
    }

    /** Shows the edit model once; the editor makes its tabs anew for each situation. */
    public void activate() {
        if (!isActive()) {
            super.activate();
        }
    }

    /** @return the group whose name titles the tab */
    public ResourceGroup createResourceGroup() {
        ResourceGroup group = new ResourceGroup("SITCONDITION");
        putProperty("-1031", group);
        return group;
    }

    public Object getComponent() {
        return basePane;
    }

    /** Shows the situation of the edit model. */
    public void updateFromEditState() {
        PBasedModel model = getEditModel();
        if (model != null) {
            grid.setModel(model);
            interval.setValue((Integer) model.getProperty("-17001",
                Integer.valueOf(SituationPropertiesDialog.DEFAULT_DURATION)));
            int severity = ((Number) model.getProperty("-17003",
                Integer.valueOf(SituationPropertiesDialog.DEFAULT_SEVERITY))).intValue();
            for (int i = 0; i < SEVERITIES.length; i++) {
                if (SEVERITIES[i] == severity) {
                    state.setSelectedIndex(i);
                }
            }
            autoStart.setSelected(!Boolean.FALSE.equals(model.getProperty("-17002")));
            boolean editable = !Boolean.FALSE.equals(model.getProperty("-1036"));
            interval.setEnabled(editable);
            state.setEnabled(editable);
            autoStart.setEnabled(editable);
            sound.setEnabled(editable);
            advanced.setEnabled(editable);
        }
    }

    /**
     * Checks the cells of the grid, as the filter and threshold panels do.
     *
     * @throws InvalidObjException if a cell holds a value its attribute refuses
     */
    public void validate() throws InvalidObjException {
        grid.validate();
    }

    /**
     * Writes the formula and the settings into the edit model; a formula with errors throws an
     * IllegalStateException, as the grid reports it.
     */
    public void updateStateFromComponent() {
        PBasedModel model = getEditModel();
        if (model != null) {
            if (!isActive()) {
                updateFromEditState();
            }
            grid.updateStateFromComponent();
            model.putProperty("-17001", interval.getValue());
            model.putProperty("-17003", Integer.valueOf(SEVERITIES[state.getSelectedIndex()]));
            model.putProperty("-17002", Boolean.valueOf(autoStart.isSelected()));
        }
    }

    /**
     * Edits the advanced options of the formula (persistence, display item) in the
     * AdvancedSituationPredicatesDialog, or the sound of the situation in its state: the best
     * fitting sound record is shown, and on OK a record of this situation and state replaces any
     * it had.
     */
    public void actionPerformed(ActionEvent e) {
        PBasedModel model = getEditModel();
        if (e.getSource() == advanced) {
            new AdvancedSituationPredicatesDialog(basePane, grid, model).run();
            return;
        }
        String name = (String) model.getProperty("-1022");
        String severity = String.valueOf(SEVERITIES[state.getSelectedIndex()]);
        Sequence sounds = (Sequence) model.getProperty("-10600", new PBasedArray());
        PropertySet fit = SoundRecordHelper.getBestFitSoundRecord(sounds, severity);
        PBasedPanelDataPool pool = new PBasedPanelDataPool();
        pool.setInitialValue("-1022", name);
        pool.setInitialValue("-17003", severity);
        pool.setInitialValue("-10600", sounds);
        pool.setInitialValue("Name", fit == null ? "" : fit.getProperty("-10601"));
        pool.setInitialValue("Enable", fit == null ? Boolean.TRUE : fit.getProperty("-10602"));
        pool.setInitialValue("Protect", fit == null ? Boolean.FALSE : fit.getProperty("-10603", Boolean.FALSE));
        new SoundOptionsDialog(WindowAdapter.getFrame(basePane), pool).run();
        if (pool.getCurrentValue("Name") != null) {
            PBasedArray result = new PBasedArray();
            for (Enumeration en = sounds.elements(); en.hasMoreElements(); ) {
                PropertySet record = (PropertySet) en.nextElement();
                if (!(name.equals(record.getProperty("-1022")) && severity.equals(record.getProperty("-17003")))) {
                    result.add(record);
                }
            }
            PropertySet record = new PropertySet();
            record.putProperty("-1022", name);
            record.putProperty("-1032", model.getProperty("-1032", "*"));
            record.putProperty("-17003", severity);
            record.putProperty("-10601", pool.getCurrentValue("Name"));
            record.putProperty("-10602", pool.getCurrentValue("Enable"));
            record.putProperty("-10603", pool.getCurrentValue("Protect"));
            result.add(record);
            model.putProperty("-10600", result);
        }
    }

    /** Releases the grid and the components. */
    public void cleanup() {
        super.cleanup();
        if (grid != null) {
            gridPane.cleanup();
            grid.setEditAdapter(null);
            grid.end();
            grid = null;
        }
        if (sound != null) {
            sound.removeActionListener(this);
            advanced.removeActionListener(this);
        }
        if (basePane != null) {
            basePane.removeAll();
            basePane = null;
        }
    }
}
