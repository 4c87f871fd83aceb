/*
 * Builds a one-tab settings panel for chart options and keeps it in step with a property model
 * stored under key "-1029" of the edit definition passed to init. init builds up to three titled
 * sections, chosen by its two flags and by the Integer stored under "-4201": a bar chart type
 * combo box, a 2D/3D radio pair and a duration slider with a text label. The listener methods
 * write type, effect and slider changes into the model as soon as they happen, and
 * updateStateFromComponent writes the slider value once more. updateComponentFromState copies the
 * model back into the widgets. init must run before any other method, and cleanup drops the widget
 * references afterwards.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.MutablePBased;
import candle.fw.model.PBasedModel;
import candle.fw.pres.adapters.ChartConstants;
import candle.fw.resources.KfwBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;
import candle.kjr.util.Colors;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.MessageFormat;

import javax.accessibility.AccessibleContext;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The panel is the listener for all of its own widgets and tells them apart by the component names
 * set in init, so each setName string must stay equal to the string its listener method compares
 * against.
 */
public class ChartInfoPanel extends TabbedSettingsPanel
    implements ActionListener, ItemListener, ChangeListener, ChartConstants
{
    static Unit unit = null;

                                                                                
    /**
     * Constructor.<BR>
     */

    public ChartInfoPanel()
    {
    }


    /**
     * This method initializes this panel.<BR>
     *
     * @param dEdit     the parent edit definition
     * @param title     this tab's title
     * @param type      the bar chart type option
     * @param effect    the 2D/3D effect option
     */

    public void init(MutablePBased dEdit, String title, boolean type, boolean effect)
    {
        // Only the edit definition and the title are checked here; a missing model or a missing
        // "-4201" value fails later with ClassCastException or NullPointerException.
        if ((dEdit == null) || (title == null)) {
            throw new NullPointerException();
        }

        editDef = dEdit;
        // The cast throws ClassCastException if anything other than a PBasedModel is stored under
        // "-1029".
        state = (PBasedModel) editDef.getProperty("-1029");
        this.title = title;
        typeOption = type;
        effectOption = effect;

        // Unboxing throws NullPointerException when "-4201" holds nothing, and the value read here
        // decides whether the duration section is built.
        adapterType = ((Integer) state.getProperty("-4201")).intValue();
        typeOption = type;
        effectOption = effect;

        // The tabs sit at the bottom; the single tab is added only at the end of init, once
        // basePane is fully built.
        setTabPlacement(JTabbedPane.BOTTOM);

        // base pane with an empty border
                                                                                
        basePane = new JPanel(new BorderLayout());
        // A 4-pixel empty border on every side keeps the sections off the tab edges.
        basePane.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
                                                                                
        JPanel workPane = new JPanel();
        workPane.setLayout(new BoxLayout(workPane, BoxLayout.Y_AXIS));
        // workPane sits in NORTH, so it keeps its preferred height instead of stretching to fill
        // the tab.
        basePane.add(workPane, BorderLayout.NORTH);

        // bar chart type
                                                                                
        if (typeOption)
        {
            typePane = new JPanel(new BorderLayout());
            typePane.setBorder(BorderFactory.createTitledBorder(
                               BorderFactory.createEtchedBorder(),
                               bundle.getString("KFWcp0129"),
                               TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION,
                               borderTitleFont, Colors.borderTextForeground()));
                                                                                
            // The combo box is read-only, so doChartType only ever sees one of the barChartTypes
            // entries.
            cboxType = new JComboBox();
            cboxType.setName("ChartInfoPanel.cboxType");
            cboxType.setEditable(false);
                                                                                
            cboxType.setToolTipText(bundle.getString("KFWcp0218"));
                                                                                
            // Items are added in array order, so combo position and array index match.
            for (int i = 0; i < barChartTypes.length; i++) {
                cboxType.addItem(barChartTypes[i]);
            }
                                                                                
            // The listener is attached only after the items are added; adding the first item to an
            // empty combo selects it and fires a SELECTED event, which would otherwise write index
            // 0 into the model during init.
            cboxType.addItemListener(this);
            typePane.add(cboxType, BorderLayout.CENTER);
                                                                                
            workPane.add(typePane);
            workPane.add(Box.createVerticalStrut(4));
        }

        // 2D - 3D effect

        if (effectOption)
        {
            effectPane = new JPanel();
            effectPane.setLayout(new BoxLayout(effectPane, BoxLayout.X_AXIS));
            effectPane.setBorder(BorderFactory.createTitledBorder(
                                 BorderFactory.createEtchedBorder(),
                                 bundle.getString("KFWcp0130"),
                                 TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION,
                                 borderTitleFont, Colors.borderTextForeground()));
                                                                                
            // Neither radio button starts selected; updateComponentFromState selects one of them
            // later.
            rbtn2D = new JRadioButton(bundle.getString("KFWcp0219"));
            rbtn2D.setName("ChartInfoPanel.rbtn2D");
            rbtn2D.setToolTipText(bundle.getString("KFWcp0219"));
            rbtn2D.addActionListener(this);
                                                                                
            rbtn3D = new JRadioButton(bundle.getString("KFWcp0220"));
            rbtn3D.setName("ChartInfoPanel.rbtn3D");
            rbtn3D.setToolTipText(bundle.getString("KFWcp0220"));
            rbtn3D.addActionListener(this);
                                                                                
            // The group keeps exactly one button selected after a click, which is why
            // doChartEffect only needs to read rbtn3D.
            ButtonGroup group = new ButtonGroup();
            group.add(rbtn2D);
            group.add(rbtn3D);
                                                                                
            effectPane.add(rbtn2D);
            effectPane.add(Box.createHorizontalStrut(4));
            effectPane.add(rbtn3D);
            effectPane.add(Box.createHorizontalGlue());
            workPane.add(effectPane);
            workPane.add(Box.createVerticalStrut(4));
        }

        // duration

        if (adapterType == 4)
        {
            // Built only when the "-4201" value read above is 4; sldDuration stays null otherwise,
            // and updateStateFromComponent depends on that.
            JPanel durPane = new JPanel();
            durPane.setBorder(BorderFactory.createTitledBorder(
                               BorderFactory.createEtchedBorder(),
                               bundle.getString("KFWcp0221"),
                               TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION,
                               borderTitleFont, Colors.borderTextForeground()));
                                                                                
            durPane.setLayout(new BoxLayout(durPane, BoxLayout.Y_AXIS));

            // The range is 5 to 60 minutes in seconds, 300 to 3600, with 300 as the starting
            // value.
            sldDuration = new JSlider(JSlider.HORIZONTAL, 60*5, 60*60, 60*5);
            sldDuration.setPaintTicks(true);
            // Ticks are measured from the minimum, so with snapping a drag settles on 300, 400,
            // 500 and so on; 3600 - 300 = 3300 is a multiple of 100, so the maximum is also a
            // tick.
            sldDuration.setMinorTickSpacing(100);
            sldDuration.setMajorTickSpacing(200);
            sldDuration.setSnapToTicks(true);
            sldDuration.setName("ChartInfoPanel.sldDuration");
            AccessibleContext ax = sldDuration.getAccessibleContext();
            ax.setAccessibleName(bundle.getString("KFWcp0222"));
            ax.setAccessibleDescription(bundle.getString("KFWcp0222"));
            // stateChanged calls setDuration, which uses txtDuration, so the slider value must not
            // change before txtDuration is created below.
            sldDuration.addChangeListener(this);

            durPane.add(sldDuration);
            durPane.add(Box.createVerticalStrut(4));
                                                                                
            txtDuration = new JLabel();
            txtDuration.setName("ChartInfoPanel.txtDuration");
            // The slider fires no ChangeEvent for its starting value, so the label is filled in by
            // hand, here with 300.
            setDuration(String.valueOf(60 * 5));
            durPane.add(txtDuration);
            durPane.add(Box.createVerticalGlue());

            workPane.add(durPane);
            workPane.add(Box.createVerticalStrut(4));
        }

        // bottom

        workPane.add(Box.createVerticalGlue());

        // done

        this.addTab(this.title, basePane);
    }

                                                                                
    /**
     * Moves the data from the GUI to the data model.<BR>
     */

    public void updateStateFromComponent()
    {
        // Panels without a duration slider have nothing to copy, because the listeners have
        // already written type and effect.
        if (sldDuration == null) {
            return;
        }
                                                                                
        // duration (iff we have a duration slider)
                                                                                
        int dur = sldDuration.getValue();
        // updateComponentFromState reads this value back as an Integer.
        state.putProperty("-4247", dur);
    }


                                                                                
    /**
     * Moves the data from the data model to the GUI.<BR>
     */

    public void updateComponentFromState()
    {
        // Nothing can be loaded before init has set editDef.
        if (editDef == null)
            return;

        state = (PBasedModel) editDef.getProperty("-1029");
        // If the model is gone, adapterType keeps the value from init or from the previous call.
        if (state != null)
            adapterType = ((Integer) state.getProperty("-4201")).intValue();

        if (adapterType != 6)
        {

            if (state == null)
            {
                // Without a model the widgets fall back to the first chart type, 2D and 300
                // seconds.
                chartType = barChartTypes[0];
                threeD = false;
                duration = 60*5;
            }
            else
            {
                if (typeOption) {
                    // The chart type is looked up by the Integer under "-4201", the key
                    // doChartType writes to; a value outside barChartTypes throws
                    // ArrayIndexOutOfBoundsException.
                    int change = ((Integer) state.getProperty("-4201")).intValue();
                    chartType = barChartTypes[change];
                }
                else {
                    chartType = barChartTypes[0];
                }
                
                if (effectOption) {
                    // The effect is stored as a Boolean by doChartEffect; any other type here
                    // throws ClassCastException. A chart with none stored is 2D.
                    threeD = ((Boolean) state.getProperty("-4202", Boolean.FALSE)).booleanValue();
                }
                else {
                    threeD = false;
                }
    
                if (adapterType == 4)
                {
                    // A model with no stored duration shows the 300-second minimum.
                    Integer dur = (Integer) state.getProperty("-4247");
                    duration = (dur == null) ? 60*5 : dur.intValue();
                }
            }
        }

        if (adapterType != 6)
        {

            // If the selection changes, the combo fires itemStateChanged, and that writes the
            // index straight back into the model.
            if (typeOption)
                cboxType.setSelectedItem(chartType);

            if (effectOption)
            {
                // setSelected fires no ActionEvent, so doChartEffect is not called and the model
                // is left unchanged here.
                rbtn2D.setSelected(!threeD);
                rbtn3D.setSelected(threeD);
            }

            if (adapterType == 4)
            {
                // setValue fires stateChanged only when the value really changes, so the label is
                // also set directly for the unchanged case.
                sldDuration.setValue(duration);
                setDuration(String.valueOf(duration));
            }
        }
    }

                                                                                
    /**
     * ActionListener method (rbtn click).<BR>
     */

    public void actionPerformed(ActionEvent e)
    {
        // Each source is one of the components named in init; the cast and getName depend on that.
        String source = ((Component) e.getSource()).getName();

        if (source.equals("ChartInfoPanel.rbtn2D")) {
            doChartEffect(e);
        } else if (source.equals("ChartInfoPanel.rbtn3D")) {
            doChartEffect(e);
        }
    }

                                                                                
    /**
     * ItemListener method (cbox item select).<BR>
     */
                                                                                
    public void itemStateChanged(ItemEvent e)
    {
        String source = ((Component) e.getSource()).getName();
        // A combo box fires DESELECTED for the old item and SELECTED for the new one, so filtering
        // on SELECTED writes the model once per change.
        int event = e.getStateChange();

        if (source.equals("ChartInfoPanel.cboxType") && (event == ItemEvent.SELECTED)) {
            doChartType(e);
        }
    }

                                                                                
    /**
     * ChangeListener method (slider track move).<BR>
     */

    public void stateChanged(ChangeEvent e)
    {
        String source = ((Component) e.getSource()).getName();

        if (source.equals("ChartInfoPanel.sldDuration"))
        {
            // This runs for every value change during a drag, so both the label and the model
            // follow the slider as it moves.
            int secs = sldDuration.getValue();
            setDuration(String.valueOf(secs));

            // The guard covers a model that a later updateComponentFromState found to be null.
            if (state != null)
                state.putProperty("-4247", secs);
        }
    }

                                                                                
    /**
     * ItemListener helper.  Stores the selected chart type.
     */

    public void doChartType(ItemEvent e)
    {
        // The model stores the array index, not the text; for example, picking the entry equal to
        // barChartTypes[2] stores 2.
        chartType = (String) cboxType.getSelectedItem();
        int i = -1;

        for (int j = 0; j < barChartTypes.length; j++) {
            if (chartType.equals(barChartTypes[j])) {
                i = j;
                break;
            }
        }

        // Text that matches no entry leaves the stored index unchanged.
        if (i != -1) {
            state.putProperty("-4201", i);
        }
    }

                                                                                
    /**
     * ActionListener helper.  Stores the selected chart effect.
     */
                                                                                
    public void doChartEffect(ActionEvent e)
    {
        // The button group has already switched the selection by the time the action fires, so a
        // click on 2D reads rbtn3D as false and stores FALSE.
        threeD = rbtn3D.isSelected();
        state.putProperty("-4202", threeD ? Boolean.TRUE
                                          : Boolean.FALSE);
    }

                                                                                
    /**
     * ChangeListener helper.  Shows the duration in the label.
     */

    private void setDuration(String seconds)
    {
        // The seconds arrive as a String, so MessageFormat puts the digits into the {0} slot as
        // they are, with no number formatting.
        Object [] args = { seconds };
        txtDuration.setText(MessageFormat.format(lblDur, args));
    }


    /**
     * Cleans up.<BR>
     */

    public void cleanup()
    {
        // After cleanup, the listener and update methods that use these widgets would throw
        // NullPointerException, so init must run again before the panel is reused.
        namePane = null;
        typePane = null;
        effectPane = null;
        sliderPane = null;
        basePane = null;

        cboxType = null;
        rbtn2D = null;
        rbtn3D = null;
        sldDuration = null;

        lblDuration = null;
        lblSeconds = null;
        txtDuration = null;

        chartType = null;

        // The local references are dropped first; the parent class then cleans up its own state.
        super.cleanup();
    }

                                                                                
    // ------------------ UI data and components ----------------------

    /* state, editDef, title in parent class */
    private JPanel namePane;
                                                                                
    private JPanel typePane;    // bar chart type pane
    private JPanel effectPane;  // 2D/3D effect  pane
    private JPanel sliderPane;
                                                                                
    private JPanel basePane;
                                                                                
    private JComboBox cboxType;   // bar chart type
    private JRadioButton rbtn2D;  // 2D effect
    private JRadioButton rbtn3D;  // 3D effect
                                                                                
    private JSlider sldDuration;      // duration slider
    private JLabel lblDuration;
    private JLabel lblSeconds;
    private JLabel txtDuration;       // duration text below the slider
                                                                                
    /**
     * Read from "-4201": 4 adds the duration section, and 6 makes updateComponentFromState skip
     * every widget.
     */
    private int adapterType;
                                                                                
    private boolean typeOption;       // have bar chart type?
    private boolean effectOption;     // have 2D or 3D effect (rb)?
    private String  chartType;        // type of bar chart
    private boolean threeD;           // use 3D effect
    /**
     * Seconds in the slider's range, 300 to 3600, as last loaded from the model.
     */
    private int duration;             // duration
                                                                                
                                                                                
    // ------------------- local data -------------------------
                                                                                
    private static final Bundle bundle = KfwBundle.getBundle();
    /**
     * The font name comes from the resource bundle, set in plain 12-point for every section title.
     */
    private static final Font borderTitleFont = new Font(bundle.getString("font0007"),Font.PLAIN, 12);
    /**
     * A MessageFormat pattern used by setDuration, with the seconds as its only argument.
     */
    private static final String lblDur     = bundle.getString("KFWcp0223");
    
}
