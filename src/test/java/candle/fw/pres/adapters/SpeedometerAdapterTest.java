package candle.fw.pres.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import candle.fw.model.PBasedModel;
import candle.fw.pres.dialogs.CircularGaugeCenterPanel;
import candle.kjr.util.Colors;

import com.klg.jclass.swing.gauge.JCAbstractNeedle;
import com.klg.jclass.swing.gauge.JCCircularGauge;
import com.klg.jclass.swing.gauge.JCTick;

import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

import org.junit.Test;

/**
 * A circular gauge view shows the first row of its query, one dial per column, styled from the
 * state: the needle at the value, the dial's shape and colours, the major tick marks made from
 * the query and the minor ones once asked for. Runs under a display (xvfb).
 */
public class SpeedometerAdapterTest {

    @Test
    public void dialsFollowTheValueAndTheState() throws Exception {
        final GaugeAdapter view = ThermometerAdapterTest.show(SpeedometerAdapter.class.getName(), 6,
            ThermometerAdapterTest.usage(new long[][] { { 40, 75 } }));

        JCGaugeComponent cpu = (JCGaugeComponent) view.gauges.elementAt(0);
        assertEquals(40.0, cpu.getValue(), 0);
        assertEquals(75.0, ((JCGaugeComponent) view.gauges.elementAt(1)).getMaximum(), 0);
        JCCircularGauge dial = (JCCircularGauge) ThermometerAdapterTest.gauge(view, 0);
        assertEquals(JCCircularGauge.GaugeType.HALF_CIRCLE, dial.getGaugeType());
        assertEquals(ChartConstants.DEF_GAUGE_SCALE_COLOR, ThermometerAdapterTest.scaleBackground(view, 0));

        // the major tick mark runs over the query's range of each column, in tenths
        Vector ticks = dial.getScale().getTicks();
        assertEquals(1, ticks.size());
        assertEquals(100.0, ((JCTick) ticks.elementAt(0)).getStopValue(), 0);
        assertEquals(10.0, ((JCTick) ticks.elementAt(0)).getIncrementValue(), 0);

        ThermometerAdapterTest.onEdt(new Runnable() {
            public void run() {
                view.getState().putProperty("-4400", "KFWz001300");
                view.getState().putProperty("-4409", "0-255-0");
                view.getState().putProperty("-4425", Boolean.TRUE);
            }
        });
        assertEquals(JCCircularGauge.GaugeType.FULL_CIRCLE, dial.getGaugeType());
        assertEquals(Colors.parseColor("0-255-0"), ((JCAbstractNeedle) dial.getNeedles().elementAt(0)).getForeground());
        ticks = dial.getScale().getTicks();
        assertEquals(2, ticks.size());
        assertEquals(2.0, ((JCTick) ticks.elementAt(1)).getIncrementValue(), 0);
    }

    /**
     * With no "-4403" stored, the centre page's "Show center" box and the dial agree; ticking
     * the box has the dial draw its centre.
     */
    @Test
    public void theCenterPageShowsWhetherTheDialDrawsItsCenter() throws Exception {
        final GaugeAdapter view = ThermometerAdapterTest.show(SpeedometerAdapter.class.getName(), 6,
            ThermometerAdapterTest.usage(new long[][] { { 40, 75 } }));
        final CircularGaugeCenterPanel page = new CircularGaugeCenterPanel();
        page.init(new PBasedModel(), view.getState());
        page.updateComponentFromState();
        final JCheckBox box = (JCheckBox) page.getDataPanel().getComponent("GC_CENTER_CHKBX");
        ThermometerAdapterTest.onEdt(() -> view.getState().putProperty("-4405", "0-255-0"));
        assertEquals(box.isSelected(), drawsCenter(view));

        ThermometerAdapterTest.onEdt(new Runnable() {
            public void run() {
                box.setSelected(false);
                box.doClick();
            }
        });
        assertEquals(Boolean.TRUE, view.getState().getProperty("-4403"));
        assertTrue(drawsCenter(view));
    }

    /** @return whether the first dial paints a pixel of its (green) centre colour */
    private static boolean drawsCenter(final GaugeAdapter view) throws Exception {
        final BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        ThermometerAdapterTest.onEdt(new Runnable() {
            public void run() {
                JComponent scale = (JComponent) ThermometerAdapterTest.gauge(view, 0).getScale();
                scale.setSize(200, 200);
                scale.paint(image.getGraphics());
            }
        });
        boolean drawn = false;
        for (int x = 0; x < 200; x++)
            for (int y = 0; y < 200; y++)
                drawn |= image.getRGB(x, y) == 0xff00ff00;
        return drawn;
    }
}
