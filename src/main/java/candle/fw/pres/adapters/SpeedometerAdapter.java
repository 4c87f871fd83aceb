/*
 * Drives a set of circular dials from a filtered table and a property-set state.
 * updateComponentFromModel keeps the table, lets the base class set the dials' values, rebuilds
 * the tick-mark descriptions stored in the state, and then styles every dial from the state. The
 * order matters: setGaugeFromState reads the "-4411" vector that updateTickMarkInfoFromModel
 * writes. A listener registered on the state restyles all dials whenever a changed key is one of
 * GAUGE_KEYS. Each dial is a JCCircularGaugeComponent holding a JClass gauge with one scale, one
 * needle and its ticks.
 */
package candle.fw.pres.adapters;

import candle.fw.model.Attribute;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedModel;
import candle.kjr.util.Colors;

import com.klg.jclass.swing.gauge.JCAbstractNeedle;
import com.klg.jclass.swing.gauge.JCAbstractScale;
import com.klg.jclass.swing.gauge.JCCircularGauge;
import com.klg.jclass.swing.gauge.JCCircularNeedle;
import com.klg.jclass.swing.gauge.JCCircularScale;
import com.klg.jclass.swing.gauge.JCCircularTick;
import com.klg.jclass.swing.gauge.JCTick;

import java.awt.Color;
import java.awt.Font;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * The circular gauge view: one dial per column of the table, its needle at the value of the
 * first row. The state sets the dial: scale type "-4400" (the full circle "KFWz001300", else the
 * upper half), scale colour "-4401", centre shown "-4403" and its colour "-4405", needle style
 * "-4406", length "-4407", width "-4408" and colour "-4409", the tick marks "-4411"
 * (GaugeTickMark, the minor one drawn once "-4425" is set), their label orientation "-4417", and
 * the footer showing the value ("-4209" shown, "-4211" to "-4213" its font).
 */
public class SpeedometerAdapter extends GaugeAdapter {

    /**
     * Every key ends with a space, and a changed key is looked up with a space appended. A key
     * that is a prefix of an entry, such as "-440", therefore does not match "-4400 ". The last
     * key also needs its trailing space.
     */
    private static final String GAUGE_KEYS =
        "-4400 -4401 -4403 -4405 -4406 -4407 -4408 -4409 -4410 -4411 -4414 -4415 -4416 -4417 -4418 -4425 -4209 -4211 -4212 -4213 ";

    /**
     * The listener is kept so that deregistration removes the same instance. It is null while none
     * is registered.
     */
    private SpeedometerPropertyListener speedometerListener;

    /**
     * A dial for one column: its range and precision from the column's attribute ("-16013",
     * "-16014", "-16016"), or from the state without one.
     */
    public class JCCircularGaugeComponent extends JCGaugeComponent {

        /** The name of the column shown. */
        private String name;

        public JCCircularGaugeComponent(Attribute attribute) {
            // Without a column attribute, range and precision come from the state's own
            // properties.
            PBased from = attribute != null ? (PBased) attribute : (PBased) getState();
            Double minValue = (Double) from.getProperty("-16013");
            Double maxValue = (Double) from.getProperty("-16014");
            Number precision = (Number) from.getProperty("-16016");
            double min = minValue == null ? 0.0 : minValue.doubleValue();
            // With neither property set the range is 0 to 32767.
            double max = maxValue == null ? 32767 : maxValue.doubleValue();
            // A null name makes setGaugeFromState leave the constructor's tick in place rather
            // than rebuild ticks from the state.
            name = attribute == null ? null : (String) attribute.getProperty("-1022");

            // The dial starts as a half circle; setGaugeFromState switches the type from the state
            // afterwards.
            JCCircularGauge gauge = new JCCircularGauge(JCCircularGauge.GaugeType.HALF_CIRCLE);
            // baseGauge is the field that setInvalidGaugeBackground and setGaugeFromState read the
            // gauge back from.
            baseGauge = gauge;
            JCCircularScale scale = new JCCircularScale(gauge, JCAbstractScale.Direction.FORWARD, min, max,
                                                        ChartConstants.DEF_GAUGE_SCALE_COLOR);
            gauge.setScale(scale);
            gauge.addNeedle(new JCCircularNeedle(ChartConstants.DEF_GAUGE_NEEDLE_COLOR, 10.0, scale,
                                                 JCAbstractNeedle.InteractionType.NONE, true, 0.0, 0.85,
                                                 ChartConstants.DEF_GAUGE_NEEDLE_STYLE, 10.0), 0);
            // An empty or inverted range (max not above min, e.g. 0 to 0) skips calcIncrement and
            // uses a step of 10. A missing precision gives 0 decimals.
            JCCircularTick tick = new JCCircularTick(scale, false, min, max, max > min ? calcIncrement(min, max) : 10,
                true, precision == null ? 0 : precision.intValue(), 14.0, true, true, 0.75, 0.85, 1.0,
                ChartConstants.DEF_GAUGE_TICK_COLOR, ChartConstants.DEF_GAUGE_TICK_TYPE,
                ChartConstants.DEF_GAUGE_TICK_LABEL_FONT, ChartConstants.DEF_GAUGE_TICK_LABEL_COLOR);
            // The generator is given the tick's own precision so labels show as many decimals as
            // the tick.
            tick.setLabelGenerator(labelGenerator(ChartConstants.DEF_GAUGE_TICK_LABEL_COLOR,
                                                  ChartConstants.DEF_GAUGE_TICK_LABEL_FONT, tick.getPrecision()));
            scale.addTick(tick);
        }

        /** Paints the dial's background in the bad-status colour while it has no valid value. */
        public void setInvalidGaugeBackground(boolean invalid) {
            ((JComponent) baseGauge.getScale()).setBackground(invalid ? ChartConstants.DEF_GAUGE_BAD_STATUS_COLOR
                                                                      : ChartConstants.DEF_GAUGE_SCALE_COLOR);
        }
    }

    public SpeedometerAdapter() {
        chartType = 6;
    }

    protected GaugeComponent createGaugeComponent(Attribute attribute) {
        // A null attribute is passed through, so the dial takes its range from the state.
        return new JCCircularGaugeComponent(attribute);
    }

    /**
     * Shows a table: the base class sets the dials' values, then the tick marks in the state
     * follow the table's columns and the dials are styled from the state.
     */
    public void updateComponentFromModel(PBasedModel filteredModel) {
        // Stored before anything else because updateTickMarkInfoFromModel reads filteredMdl rather
        // than a parameter.
        filteredMdl = filteredModel;
        super.updateComponentFromModel(filteredModel);
        // Must run before updateComponentFromState, which builds the ticks from the "-4411" vector
        // written here.
        updateTickMarkInfoFromModel();
        updateComponentFromState();
    }

    /**
     * Makes the tick marks of the state ("-4411") follow the table's columns: without any, a
     * major and a minor tick mark are made (the minor one with five steps to each major step);
     * else each keeps its own values for the columns whose values the user set, and takes the
     * table's for the others. "-4413" always holds the table's own values.
     */
    public void updateTickMarkInfoFromModel() {
        MutablePBased st = getState();
        // Without a state or a table, the stored tick marks are left as they are.
        if (st == null || filteredMdl == null)
            return;
        Vector major = createTickMarkValuesFromModel(filteredMdl);
        // The minor values copy the major ones with a fifth of the increment. A major step of 10
        // becomes a minor step of 2, and start, stop and precision are kept.
        Vector minor = new Vector();
        for (int i = 0; i < major.size(); i++) {
            GaugeTickMarkValues v = (GaugeTickMarkValues) major.elementAt(i);
            minor.addElement(new GaugeTickMarkValues(v.getName(), true, v.getStartValue(), v.getStopValue(),
                                                     v.getIncrementValue() / 5, v.getPrecisionValue()));
        }
        // The first column's name becomes the selected attribute of new tick marks and the
        // fallback when a selection is no longer a column. It is null for an empty table.
        String first = major.size() > 0 ? ((GaugeTickMarkValues) major.elementAt(0)).getName() : null;
        Vector defaults = new Vector();
        // The major default shows labels and the minor one does not. Both share the same type,
        // colours and font.
        defaults.addElement(new GaugeTickMark(ChartConstants.GAUGE_MAJOR_TICK_MARK_STR, "KFWz001402",
            ChartConstants.DEF_GAUGE_TICK_COLOR_STR, true, ChartConstants.DEF_GAUGE_TICK_LABEL_COLOR_STR,
            ChartConstants.DEF_GAUGE_TICK_LABEL_FONT, major, first, false));
        defaults.addElement(new GaugeTickMark(ChartConstants.GAUGE_MINOR_TICK_MARK_STR, "KFWz001402",
            ChartConstants.DEF_GAUGE_TICK_COLOR_STR, false, ChartConstants.DEF_GAUGE_TICK_LABEL_COLOR_STR,
            ChartConstants.DEF_GAUGE_TICK_LABEL_FONT, minor, first, false));

        Vector tickMarks = (Vector) st.getProperty("-4411");
        // For a first run, the tick marks are built from copies of the defaults so the state and
        // "-4413" hold separate value objects. "-4410" is pointed at the major mark.
        if (tickMarks == null) {
            tickMarks = new Vector();
            for (int i = 0; i < defaults.size(); i++) {
                GaugeTickMark d = (GaugeTickMark) defaults.elementAt(i);
                tickMarks.addElement(new GaugeTickMark(d.getName(), d.getType(), d.getColor(), d.getShowLabel(),
                    d.getLabelColor(), d.getLabelFont(), copyValues(d.getTickMarkValues()), first, false));
            }
            st.putProperty("-4410", ChartConstants.GAUGE_MAJOR_TICK_MARK_STR);
        } else {
            // Stored marks are paired with the defaults by position: mark 0 with major, mark 1
            // with minor. Any further mark takes the table's major values.
            for (int i = 0; i < tickMarks.size(); i++) {
                GaugeTickMark tm = (GaugeTickMark) tickMarks.elementAt(i);
                Vector values = copyValues(i < defaults.size() ? ((GaugeTickMark) defaults.elementAt(i)).getTickMarkValues()
                                                               : major);
                Vector old = tm.getTickMarkValues();
                // The loop runs over the table's columns only, so values for columns no longer in
                // the table are dropped. New columns get the table's values.
                for (int j = 0; j < values.size(); j++) {
                    GaugeTickMarkValues v = (GaugeTickMarkValues) values.elementAt(j);
                    GaugeTickMarkValues o = findValues(old, v.getName());
                    // A column whose stored values are not marked use-default keeps them. For
                    // example, a user-set stop of 200 survives even when the table's range
                    // changes.
                    if (o != null && !o.getUseDefault())
                        values.setElementAt(o, j);
                }
                tm.setTickMarkValues(values);
                // If the selected column disappeared, the selection falls back to the first
                // column.
                if (findValues(values, tm.getSelectedAttribute()) == null)
                    tm.setSelectedAttribute(first);
            }
        }
        // "-4413" is replaced on every call with values freshly derived from the table.
        st.putProperty("-4413", defaults);
        st.putProperty("-4411", tickMarks);
    }

    /**
     * A null vector yields an empty copy. Each entry is a new GaugeTickMarkValues, so edits to the
     * copy do not reach the source entries.
     */
    private static Vector copyValues(Vector values) {
        Vector copy = new Vector();
        for (int i = 0; values != null && i < values.size(); i++) {
            GaugeTickMarkValues v = (GaugeTickMarkValues) values.elementAt(i);
            copy.addElement(new GaugeTickMarkValues(v.getName(), v.getUseDefault(), v.getStartValue(),
                                                    v.getStopValue(), v.getIncrementValue(), v.getPrecisionValue()));
        }
        return copy;
    }

    private static GaugeTickMarkValues findValues(Vector values, String name) {
        // Returns null for a null vector or a null name. When names repeat, the first match wins.
        for (int i = 0; values != null && name != null && i < values.size(); i++) {
            GaugeTickMarkValues v = (GaugeTickMarkValues) values.elementAt(i);
            if (name.equals(v.getName()))
                return v;
        }
        return null;
    }

    /** Styles every dial from the state. */
    public void updateComponentFromState() {
        super.updateComponentFromState();
        // The cast relies on every dial coming from createGaugeComponent.
        for (int i = 0; gauges != null && i < gauges.size(); i++)
            setGaugeFromState((JCCircularGaugeComponent) gauges.elementAt(i));
    }

    /**
     * Styles one dial from the state: scale, needles, tick marks and footer.
     *
     * @param component the dial
     */
    public void setGaugeFromState(JCCircularGaugeComponent component) {
        MutablePBased st = getState();
        JCCircularGauge gauge = (JCCircularGauge) component.baseGauge;
        JCCircularScale scale = (JCCircularScale) gauge.getScale();
        // Without a state nothing is restyled. The gauge-type and colour steps below need both the
        // state and the scale.
        if (st == null || scale == null)
            return;

        // Any other value, including an absent one, gives the half circle.
        gauge.setGaugeType("KFWz001300".equals(st.getProperty("-4400")) ? JCCircularGauge.GaugeType.FULL_CIRCLE
                                                                         : JCCircularGauge.GaugeType.HALF_CIRCLE);
        scale.setForeground(Colors.parseColor((String) st.getProperty("-4401", ChartConstants.DEF_GAUGE_SCALE_COLOR_STR)));
        // The centre shows only for a stored Boolean.TRUE, so an absent value hides it.
        scale.setCenterVisible(Boolean.TRUE.equals(st.getProperty("-4403")));
        scale.setCenterColor(Colors.parseColor((String) st.getProperty("-4405", ChartConstants.DEF_GAUGE_CENTER_COLOR_STR)));

        Vector needles = gauge.getNeedles();
        // All needles receive identical settings, because the properties are not per needle.
        for (int i = 0; i < needles.size(); i++) {
            JCCircularNeedle needle = (JCCircularNeedle) needles.elementAt(i);
            needle.setNeedleStyle(mapStringToNeedleStyle((String) st.getProperty("-4406", "KFWz001200")));
            needle.setForeground(Colors.parseColor((String) st.getProperty("-4409", ChartConstants.DEF_GAUGE_NEEDLE_COLOR_STR)));
            // Defaults are length 1.0 and width 10. Stored values must be a Double and an Integer
            // for these casts.
            needle.setLength(((Double) st.getProperty("-4407", new Double(1.0))).doubleValue());
            needle.setNeedleWidth(((Integer) st.getProperty("-4408", new Integer(10))).intValue());
        }

        Vector tickMarks = (Vector) st.getProperty("-4411");
        // Ticks are rebuilt only when the state has tick marks and the dial has a column name.
        // Otherwise the existing ticks stay.
        if (tickMarks != null && component.name != null) {
            // The tick list is cloned so that removing ticks does not change the list being
            // walked.
            Vector old = (Vector) scale.getTicks().clone();
            for (int i = 0; i < old.size(); i++)
                scale.removeTick((JCTick) old.elementAt(i));
            // Minor marks are drawn only when "-4425" holds Boolean.TRUE.
            boolean showMinor = Boolean.TRUE.equals(st.getProperty("-4425"));
            String orientation = (String) st.getProperty("-4417", "KFWz001414");
            for (int i = 0; i < tickMarks.size(); i++) {
                GaugeTickMark tm = (GaugeTickMark) tickMarks.elementAt(i);
                GaugeTickMarkValues v = findValues(tm.getTickMarkValues(), component.name);
                boolean minor = ChartConstants.GAUGE_MINOR_TICK_MARK_STR.equals(tm.getName());
                // A mark with no values for this dial's column adds no tick, and neither does a
                // hidden minor mark.
                if (v == null || (minor && !showMinor))
                    continue;
                // A mark without its own font falls back to the default tick-label font.
                Font font = tm.getLabelFont() != null ? tm.getLabelFont() : ChartConstants.DEF_GAUGE_TICK_LABEL_FONT;
                Color labelColor = Colors.parseColor(tm.getLabelColor());
                JCCircularTick tick = new JCCircularTick(scale, false, v.getStartValue(), v.getStopValue(),
                    v.getIncrementValue(), true, v.getPrecisionValue(), minor ? 7.0 : 14.0, tm.getShowLabel(), true,
                    minor ? 0.8 : 0.75, 0.85, 1.0, Colors.parseColor(tm.getColor()), mapStringToTickType(tm.getType()),
                    font, labelColor);
                JCGaugeLabelGenerator generator = labelGenerator(labelColor, font, v.getPrecisionValue());
                // The stored orientation is a resource key, resolved through the bundle before
                // being handed to the generator.
                generator.setLabelOrientation(bundle.getString(orientation));
                tick.setLabelGenerator(generator);
                scale.addTick(tick);
            }
        }

        JLabel footer = (JLabel) gauge.getFooter();
        // Footer settings apply only when the gauge has a footer label.
        if (footer != null) {
            footer.setVisible(((Boolean) st.getProperty("-4209", Boolean.TRUE)).booleanValue());
            // Font name defaults to DEF_FOOTER_FONT, style to bold, and size to 12. "-4213"
            // supplies the style and "-4212" the size.
            footer.setFont(new Font((String) st.getProperty("-4211", ChartConstants.DEF_FOOTER_FONT),
                                    ((Integer) st.getProperty("-4213", new Integer(Font.BOLD))).intValue(),
                                    ((Integer) st.getProperty("-4212", new Integer(12))).intValue()));
        }
        // Repainting once at the end shows all the changes above together.
        gauge.repaint();
    }

    /**
     * Shared by the constructor's tick and the ticks rebuilt from the state, so both label the
     * same way.
     */
    private static JCGaugeLabelGenerator labelGenerator(Color color, Font font, int precision) {
        JCGaugeLabelGenerator generator = new JCGaugeLabelGenerator();
        generator.setLabelColor(color);
        generator.setLabelFont(font);
        generator.setPrecision(precision);
        return generator;
    }

    /** Also follows the dial properties of the state. */
    public void registerComponentListeners() {
        // The state must be a PBasedModel to take listeners. Without a state, no listener is made
        // and the field stays as it was.
        PBasedModel st = (PBasedModel) getState();
        if (st != null)
            st.addPBasedListener(speedometerListener = new SpeedometerPropertyListener());
        super.registerComponentListeners();
    }

    public void deregisterComponentListeners() {
        PBasedModel st = (PBasedModel) getState();
        // The field is cleared even when nothing was removed, so the next registration makes a
        // fresh listener.
        if (st != null && speedometerListener != null)
            st.removePBasedListener(speedometerListener);
        speedometerListener = null;
        super.deregisterComponentListeners();
    }

    /** Restyles the dials when a dial property of the state changes. */
    public class SpeedometerPropertyListener extends GaugeAdapter.GaugePropertyListener {

        public void propertyChanged(PBasedEvent pe) {
            // The changed key is read from the event's "-15030" element. A null event means no
            // restyle.
            String key = pe == null ? null : (String) pe.getPropertyElement("-15030").getValue();
            if (key != null && GAUGE_KEYS.indexOf(key + " ") >= 0) {
                // Every dial is restyled, since the state's properties apply to all of them.
                for (int i = 0; gauges != null && i < gauges.size(); i++)
                    setGaugeFromState((JCCircularGaugeComponent) gauges.elementAt(i));
            }
        }
    }
}
