package candle.fw.pres.dialogs;

import candle.fw.pres.ResString;

import java.awt.Dimension;
import java.awt.Rectangle;

/**
 * The image map of the style of a view that has one region, its plot: a gauge, a graph, a
 * notepad or a terminal. It has no image of its own, so the region shows its name.
 */
public class PlotImageMapPanel extends ImageMapPanel {

    private static final long serialVersionUID = 0x40000L;

    /**
     * Constructs the map with its region.
     */
    public PlotImageMapPanel() {
        setLayout(null);
        setPreferredSize(new Dimension(200, 120));
        add(new ToggleButtonImageRegion(PLOT_REGION_NAME, ResString.getString("PLOT_REGION_TIP"), new Rectangle(2, 2, 196, 116)));
    }
}
