package candle.fw.pres.dialogs;

import candle.fw.pres.ResString;

import java.awt.Dimension;
import java.awt.Rectangle;

/**
 * The image map of a bar chart's style: regions for its header, value axis, plot, legend,
 * category axis and footer. It has no image of its own, so the regions show their names.
 */
public class ChartImageMapPanel extends ImageMapPanel {

    private static final long serialVersionUID = 0x40000L;

    /**
     * Constructs the map with its regions.
     */
    public ChartImageMapPanel() {
        setLayout(null);
        setPreferredSize(new Dimension(220, 120));
        add(new ToggleButtonImageRegion(HEADER_REGION_NAME, ResString.getString("HEADER_REGION_TIP"), new Rectangle(60, 2, 100, 16)));
        add(new ToggleButtonImageRegion(YAXIS_REGION_NAME, ResString.getString("YAXIS_REGION_TIP"), new Rectangle(0, 20, 74, 60)));
        add(new ToggleButtonImageRegion(PLOT_REGION_NAME, ResString.getString("PLOT_REGION_TIP"), new Rectangle(76, 20, 72, 60)));
        add(new ToggleButtonImageRegion(LEGEND_REGION_NAME, ResString.getString("LEGEND_REGION_TIP"), new Rectangle(150, 20, 68, 60)));
        add(new ToggleButtonImageRegion(XAXIS_REGION_NAME, ResString.getString("XAXIS_REGION_TIP"), new Rectangle(55, 82, 110, 16)));
        add(new ToggleButtonImageRegion(FOOTER_REGION_NAME, ResString.getString("FOOTER_REGION_TIP"), new Rectangle(60, 100, 100, 16)));
    }
}
