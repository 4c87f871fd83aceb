package candle.fw.pres.adapters;

import candle.fw.resources.KfwBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.util.Colors;

import com.klg.jclass.swing.gauge.JCIndicatorStyle;
import com.klg.jclass.swing.gauge.JCTickStyle;

import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

/**
 * Constants shared by the chart, gauge, graph and text views and by their style pages: the page
 * titles, the chart types offered, default fonts and the default gauge colours. Colours are
 * kept as colour strings ("red-green-blue", see Colors) where the state stores them.
 */
public interface ChartConstants {

    /** The framework's resource bundle. */
    Bundle bundle = KfwBundle.getBundle();

    /** No insets. */
    Insets INSETS0 = new Insets(0, 0, 0, 0);

    /** Titles of the style pages, also telling the pages which part they edit. */
    String HEADER_STR = "Header";
    String FOOTER_STR = "Footer";
    String VALUE_STR = "Value";
    String LEGEND_LABEL_STR = "Legend";
    String CATEGORY_LABEL_STR = "Category";
    String XAXIS_STR = "Category Axis";
    String YAXIS_STR = "Value Axis";
    String BAR_CHART_STR = "Bar Chart";
    String STACKBAR_CHART_STR = "Stacked Bar Chart";
    String PIE_CHART_STR = "Pie Chart";
    String LINE_CHART_STR = "Plot Chart";
    String AREA_CHART_STR = "Area Chart";
    String MAP_CHART_STR = "Graph";

    /** The bar chart types offered; a view's chart type ("-4201") is an index into it. */
    String[] barChartTypes = { "Bar", "Stacked Bar" };

    /** The font names offered for titles. */
    String[] fontNameList = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();

    /** Default fonts of headers and footers. */
    String DEF_HEADER_FONT = "Dialog";
    String DEF_FOOTER_FONT = "Dialog";

    /** The border of a header that shows one ("-4204"). */
    Border HEADER_BORDER_TYPE = BorderFactory.createEtchedBorder();

    /** The colours offered for gauge parts. */
    String[] DefaultGaugeColors = { "0-0-0", "64-64-64", "128-128-128", "192-192-192", "255-255-255",
        "255-0-0", "255-200-0", "255-255-0", "0-255-0", "0-255-255", "0-0-255", "255-0-255" };

    /** Default gauge colours, as colour strings and as colours. */
    String DEF_GAUGE_SCALE_COLOR_STR = "192-192-192";
    String DEF_GAUGE_NEEDLE_COLOR_STR = "255-0-0";
    String DEF_GAUGE_TICK_COLOR_STR = "0-0-0";
    String DEF_GAUGE_TICK_LABEL_COLOR_STR = "0-0-0";
    String DEF_GAUGE_CENTER_COLOR_STR = "64-64-64";
    Color DEF_GAUGE_SCALE_COLOR = Colors.parseColor(DEF_GAUGE_SCALE_COLOR_STR);
    Color DEF_GAUGE_NEEDLE_COLOR = Colors.parseColor(DEF_GAUGE_NEEDLE_COLOR_STR);
    Color DEF_GAUGE_TICK_COLOR = Colors.parseColor(DEF_GAUGE_TICK_COLOR_STR);
    Color DEF_GAUGE_TICK_LABEL_COLOR = Colors.parseColor(DEF_GAUGE_TICK_LABEL_COLOR_STR);

    /** The scale background of a gauge that has no value to show. */
    Color DEF_GAUGE_BAD_STATUS_COLOR = Color.darkGray;

    /** The tick types offered, as bundle keys (see GaugeAdapter.mapStringToTickType). */
    String[] tickTypes = { "KFWz001400", "KFWz001401", "KFWz001402", "KFWz001403", "KFWz001404", "KFWz001405" };

    /** Default tick and needle styles, and the tick label font. */
    JCTickStyle DEF_GAUGE_TICK_TYPE = JCTickStyle.LINE;
    JCIndicatorStyle DEF_GAUGE_NEEDLE_STYLE = JCIndicatorStyle.ARROW;
    Font DEF_GAUGE_TICK_LABEL_FONT = new Font("Dialog", Font.PLAIN, 10);

    /** Names of the major and minor tick marks of a gauge ("-4410", GaugeTickMark). */
    String GAUGE_MAJOR_TICK_MARK_STR = "Major";
    String GAUGE_MINOR_TICK_MARK_STR = "Minor";
}
