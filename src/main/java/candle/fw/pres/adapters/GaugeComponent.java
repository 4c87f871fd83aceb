package candle.fw.pres.adapters;

import java.awt.Component;

import javax.swing.JComponent;

/**
 * One gauge of a gauge view: a component showing one value between a minimum and a maximum,
 * with a header and a footer.
 */
public interface GaugeComponent {

    /** @return the gauge's component, or null once disposed */
    Component getComponent();

    /** @param header the component shown above the gauge */
    void setHeader(JComponent header);

    /** @param footer the component shown below the gauge */
    void setFooter(JComponent footer);

    /** @return the component shown below the gauge */
    JComponent getFooter();

    /** @param min the lowest value of the gauge */
    void setMinimum(double min);

    /** @param max the highest value of the gauge */
    void setMaximum(double max);

    /** @param value the value shown */
    void setValue(double value);

    /**
     * Marks the gauge as having no valid value to show, or as showing one again.
     *
     * @param invalid true when the gauge has no valid value
     */
    void setInvalidGaugeBackground(boolean invalid);

    /** Releases the gauge; its component is no longer used. */
    void dispose();
}
