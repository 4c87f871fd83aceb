package candle.fw.pres.dialogs;

import candle.fw.pres.ResString;

import java.awt.Dimension;
import java.awt.Rectangle;

/**
 * The image map of a pie chart's style: regions for its header, pies, legend, category labels
 * and footer. It has no image of its own, so the regions show their names.
 */
public class PieChartImageMapPanel extends ImageMapPanel {

    private static final long serialVersionUID = 0x40000L;

    /**
     * Constructs the map with its regions.
     */
    public PieChartImageMapPanel() {
        setLayout(null);
        setPreferredSize(new Dimension(200, 120));
        add(new ToggleButtonImageRegion(HEADER_REGION_NAME, ResString.getString("HEADER_REGION_TIP"), new Rectangle(50, 2, 100, 16)));
        add(new ToggleButtonImageRegion(PLOT_REGION_NAME, ResString.getString("PLOT_REGION_TIP"), new Rectangle(2, 20, 138, 60)));
        add(new ToggleButtonImageRegion(LEGEND_REGION_NAME, ResString.getString("LEGEND_REGION_TIP"), new Rectangle(142, 20, 56, 60)));
        add(new ToggleButtonImageRegion(CATEGORY_REGION_NAME, ResString.getString("CATEGORY_REGION_TIP"), new Rectangle(2, 82, 138, 16)));
        add(new ToggleButtonImageRegion(FOOTER_REGION_NAME, ResString.getString("FOOTER_REGION_TIP"), new Rectangle(50, 100, 100, 16)));
    }
}
