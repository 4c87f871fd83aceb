package candle.fw.pres.adapters;

import candle.fw.model.Attribute;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.pres.PresentationAdapter;
import candle.fw.util.NamedAttributeHelper;
import candle.kjr.util.Colors;

import com.klg.jclass.chart.ChartDataView;
import com.klg.jclass.chart.JCAxis;
import com.klg.jclass.chart.JCChart;
import com.klg.jclass.chart.JCChartArea;
import com.klg.jclass.chart.JCChartLabel;
import com.klg.jclass.chart.JCChartLabelManager;
import com.klg.jclass.chart.JCChartStyle;
import com.klg.jclass.chart.JCDataIndex;
import com.objectspace.jgl.Array;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The base of the chart views: a chart of the rows of a table, one series per numeric column and
 * one point per row, the category column (state "-4221", an attribute name) labelling the
 * points. The state sets the chart type ("-4201"), the 3D effect ("-4202"), the header ("-4203"
 * to "-4208", its text "-4205" or the view's name), the footer ("-4209" to "-4213"), whether
 * the legend is shown ("-4214", default true) and the legend labels ("-4220", ChartSeries by
 * column name). Moving the mouse over a data point shows its value beside it.
 */
public abstract class JCChartAdapter extends PresentationAdapter implements MouseMotionListener {

    /** The chart. */
    protected JCChart chart;
    /** The view's chart type: 0 bar, 1 stacked bar, 2 delta bar, 3 pie, 4 plot, 5 area. */
    protected int chartType;
    /** Whether the chart is drawn in 3D. */
    protected boolean effect;
    /** Pages the view's query and brings its tool bar. */
    protected RequestHelper requestHelper;
    /** The scroll pane holding the chart. */
    protected JScrollPane scrollPane;
    /** The view's tool bar. */
    protected ToolBarAdapter toolBar;
    /** The table shown. */
    protected PBasedTable filteredModel;
    /** The table before filtering. */
    protected PBasedTable unfilteredModel;
    /** Whether the view is a preview (no fly-over, no tool bar). */
    protected boolean isPreview;
    /** Whether the table holds a history timestamp column. */
    protected boolean isHistorical;
    /** The name of the category column, or null. */
    protected String categoryColumnId;
    protected int categoryUnfilteredIndex = -1;
    protected int categoryFilteredIndex = -1;
    /** The name of the history timestamp column, or null. */
    protected String historyColumnId;
    protected int historyUnfilteredIndex = -1;
    protected int historyFilteredIndex = -1;

    private static final String HEADER_KEYS = "-4203 -4204 -4205 -4206 -4207 -4208 ";
    private static final String FOOTER_KEYS = "-4209 -4210 -4211 -4212 -4213 ";

    private JPanel basePane;
    private String[][] flyOverText;

    /**
     * Makes the chart in its scroll pane.
     */
    public JCChartAdapter() throws Exception {
        super();
        chart = new JCChart(JCChart.BAR);
        scrollPane = new JScrollPane(chart);
        scrollPane.setBorder(BorderFactory.createLoweredBevelBorder());
        basePane = new JPanel(new BorderLayout());
        basePane.add(scrollPane, BorderLayout.CENTER);
    }

    public Object getComponent() {
        return chart;
    }

    public Object getLayoutComponent() {
        return basePane;
    }

    /** @return the query's tool bar, once the view has one */
    public ToolBarAdapter buildToolBar() {
        if (toolBar == null && requestHelper != null)
            toolBar = requestHelper.buildToolBar();
        return toolBar;
    }

    /** Sets the chart type and the 3D effect from the state. */
    public abstract void setInfoFromState();

    /** Sets the 3D effect from the state, with the view's own depth and angles. */
    public abstract void set3DEffectFromState();

    /** Sets the whole view up from the state. */
    public void setUp() {
        if (requestHelper == null) {
            int pbasedId = ((Integer) getState().getProperty("-3005", new Integer(-1))).intValue();
            requestHelper = new RequestHelper(this, pbasedId);
        }
        requestHelper.setScrollPane(scrollPane);
        setUpView(0);
        setInfoFromState();
        setHeaderFromState();
        setFooterFromState();
        setLegendFromState();
    }

    /**
     * Sets a data view up: value labels on the y axis with grid lines, no value labels on the x
     * axis (points are labelled by the category), and the category column from the state.
     *
     * @param index the data view
     */
    public void setUpView(int index) {
        ChartDataView cdv = chart.getDataView(index);
        cdv.getYAxis().setLabelGenerator(new JCChartLabelGenerator());
        cdv.getYAxis().setGridVisible(true);
        cdv.getXAxis().setLabelGenerator(new JCDefaultChartLabelGenerator());
        categoryColumnId = (String) getState().getProperty("-4221");
    }

    public void updateComponentFromState() {
        setUp();
    }

    /**
     * @param type the view's chart type (see chartType)
     */
    public void setChartType(int type) {
        chartType = type;
        int drawn = JCChart.BAR;
        if (type == 1)
            drawn = JCChart.STACKING_BAR;
        else if (type == 3)
            drawn = JCChart.PIE;
        else if (type == 4)
            drawn = JCChart.PLOT;
        else if (type == 5)
            drawn = JCChart.AREA;
        chart.getDataView(0).setChartType(drawn);
    }

    /** Sets the chart type from the state ("-4201"), if it holds one. */
    public void setChartTypeFromState() {
        Integer type = (Integer) getState().getProperty("-4201");
        if (type != null)
            setChartType(type.intValue());
    }

    /**
     * @param on whether the chart is drawn in 3D
     * @param depth its depth
     * @param elevation its elevation
     * @param rotation its rotation
     */
    public void set3D(boolean on, int depth, int elevation, int rotation) {
        effect = on;
        JCChartArea area = chart.getChartArea();
        area.setDepth(on ? depth : 0);
        area.setElevation(on ? elevation : 0);
        area.setRotation(on ? rotation : 0);
    }

    /**
     * Turns the 3D effect on or off as the state ("-4202") says; without it, the effect stays.
     */
    public void set3DEffectFromState(int depth, int elevation, int rotation) {
        Boolean on = (Boolean) getState().getProperty("-4202");
        if (on != null)
            effect = on.booleanValue();
        set3D(effect, depth, elevation, rotation);
    }

    /** Sets the header's text, font, border and visibility from the state. */
    public void setHeaderFromState() {
        MutablePBased state = getState();
        JLabel header = (JLabel) chart.getHeader();
        String text = NamedAttributeHelper.getHEADER_TEXT(state);
        text = resolveExpression(text != null ? text : NamedAttributeHelper.getNAMEorOverride(this));
        header.setText(text == null ? "" : text);
        header.setFont(new Font((String) state.getProperty("-4206", ChartConstants.DEF_HEADER_FONT),
                                ((Integer) state.getProperty("-4208", new Integer(Font.BOLD))).intValue(),
                                ((Integer) state.getProperty("-4207", new Integer(14))).intValue()));
        header.setBorder(Boolean.TRUE.equals(state.getProperty("-4204")) ? ChartConstants.HEADER_BORDER_TYPE : null);
        header.setVisible(((Boolean) state.getProperty("-4203", Boolean.TRUE)).booleanValue());
    }

    /** Sets the footer's text, font and visibility from the state. */
    public void setFooterFromState() {
        MutablePBased state = getState();
        JLabel footer = (JLabel) chart.getFooter();
        String text = resolveExpression(NamedAttributeHelper.getFOOTER_TEXT(state));
        footer.setText(text == null ? "" : text);
        footer.setFont(new Font((String) state.getProperty("-4211", ChartConstants.DEF_FOOTER_FONT),
                                ((Integer) state.getProperty("-4213", new Integer(Font.PLAIN))).intValue(),
                                ((Integer) state.getProperty("-4212", new Integer(12))).intValue()));
        footer.setVisible(((Boolean) state.getProperty("-4209", Boolean.TRUE)).booleanValue());
    }

    /** Shows or hides the legend as the state ("-4214") says. */
    public void setLegendFromState() {
        chart.getLegend().setVisible(((Boolean) getState().getProperty("-4214", Boolean.TRUE)).booleanValue());
    }

    /** @return whether the view is a preview ("-4064") */
    public boolean isPreview() {
        return Boolean.TRUE.equals(getProperty("-4064"));
    }

    /** @return whether the view's table holds a history timestamp column */
    public boolean isHistorical() {
        historyColumnId = null;
        historyUnfilteredIndex = -1;
        historyFilteredIndex = -1;
        return getModel() instanceof PBasedTable && findHistoryColumnIndex((PBasedTable) getModel()) >= 0;
    }

    /**
     * @param table a table, or null
     * @return the index of the category column in the table, or -1
     */
    public int findCategoryColumnIndex(PBasedTable table) {
        return categoryColumnId == null || table == null ? -1 : findColumn(table, categoryColumnId);
    }

    /**
     * Finds the history timestamp column, whose name becomes the history column's.
     *
     * @param table a table, or null
     * @return the index of the column in the table, or -1
     */
    public int findHistoryColumnIndex(PBasedTable table) {
        for (int i = 0; table != null && i < table.getColumnCount(); i++) {
            Object column = table.getColumn(i);
            if (column instanceof Attribute && ((Attribute) column).isHistoricalTimestamp()) {
                historyColumnId = (String) ((Attribute) column).getProperty("-1022");
                return i;
            }
        }
        return -1;
    }

    private static int findColumn(PBasedTable table, String name) {
        for (int i = 0; i < table.getColumnCount(); i++) {
            if (name.equals(((PBased) table.getColumn(i)).getProperty("-1022")))
                return i;
        }
        return -1;
    }

    /** Shows a table's rows; without a table the chart is emptied. */
    public void updateComponentFromModel(PBasedModel model) {
        if (model instanceof PBasedTable) {
            filteredModel = (PBasedTable) updateComponentAndModel(model);
        } else {
            chart.getDataView(0).setDataSource(null);
            chart.getChartLabelManager().removeAllChartLabels();
            flyOverText = null;
            if (requestHelper != null)
                requestHelper.updateComponentFromModel(null);
        }
    }

    /**
     * Makes the chart's data from a table: the category and history columns are found, the
     * table becomes the data source, the legend labels follow its columns and the fly-over text
     * is built.
     *
     * @param model the filtered table
     * @return the table shown
     */
    public PBasedModel updateComponentAndModel(PBasedModel model) {
        if (!(model instanceof PBasedTable))
            return model;
        if (toolBar == null && requestHelper != null)
            toolBar = requestHelper.buildToolBar();
        PBasedTable f_Table = (PBasedTable) model;
        PBasedTable u_Table = (PBasedTable) getModel();
        unfilteredModel = u_Table;

        categoryUnfilteredIndex = findCategoryColumnIndex(u_Table);
        categoryFilteredIndex = findCategoryColumnIndex(f_Table);
        chart.getChartArea().getXAxis(0).setAnnotationMethod(categoryFilteredIndex >= 0 || categoryUnfilteredIndex >= 0
                                                             ? JCAxis.POINT_LABELS : JCAxis.VALUE);
        ChartDataView cdv = chart.getDataView(0);
        if (isLegendLabelChanged(f_Table))
            cdv.setDataSource(null);
        cdv.setHoleValue(Double.MAX_VALUE);

        isHistorical = isHistorical();
        if (isHistorical) {
            historyUnfilteredIndex = findHistoryColumnIndex(u_Table);
            historyFilteredIndex = findHistoryColumnIndex(f_Table);
        }
        isPreview = isPreview();
        JCLabelledChartModel dataSource = new JCLabelledChartModel(f_Table, u_Table,
            categoryColumnId, categoryUnfilteredIndex, categoryFilteredIndex,
            historyColumnId, historyUnfilteredIndex, historyFilteredIndex, isPreview);
        cdv.setDataSource(dataSource);
        setSeriesNames(dataSource);

        if (getState().getProperty("-4220") == null) {
            createStateFromLegendLabel();
            setLegendLabelFromState();
        } else if (isLegendLabelChanged(f_Table)) {
            updateStateFromLegendLabel();
        } else {
            setLegendLabelFromState();
        }

        chart.getChartLabelManager().removeAllChartLabels();
        flyOverText = null;
        if (f_Table.getRowCount() != 0 && !isPreview) {
            if (isHistorical)
                dataSource.buildHistoricalTimeLabels(f_Table, u_Table, historyUnfilteredIndex);
            buildFlyOverText(dataSource, cdv);
        }
        if (requestHelper != null)
            requestHelper.updateComponentFromModel(f_Table);
        return f_Table;
    }

    /**
     * Labels the series with their columns' captions.
     *
     * @param dataSource the chart's data
     */
    public void setSeriesNames(JCLabelledChartModel dataSource) {
        String[] labels = dataSource.getSeriesLabels();
        ChartDataView cdv = chart.getDataView(0);
        for (int i = 0; labels != null && i < labels.length && i < cdv.getNumSeries(); i++)
            cdv.getSeries(i).setLabel(labels[i]);
    }

    /**
     * Tells whether the state's legend labels no longer match a table's series columns (its
     * columns but the category and history columns), by name and order.
     *
     * @param table the table
     * @return false when the state holds no labels
     */
    public boolean isLegendLabelChanged(PBasedTable table) {
        Vector labels = (Vector) getState().getProperty("-4220");
        if (labels == null || labels.size() == 0 || table == null)
            return false;
        int series = 0;
        for (int i = 0; i < table.getColumnCount(); i++) {
            Object name = ((PBased) table.getColumn(i)).getProperty("-1022");
            if (name == null || name.equals(categoryColumnId) || name.equals(historyColumnId))
                continue;
            if (series >= labels.size() || !name.equals(((ChartSeries) labels.elementAt(series)).getName()))
                return true;
            series++;
        }
        return series != labels.size();
    }

    /** Puts legend labels for the chart's series into the state ("-4220"). */
    public void createStateFromLegendLabel() {
        getState().putProperty("-4220", buildLegendLabels(null));
    }

    /**
     * Puts legend labels for the chart's current series into the state, keeping the label and
     * colour of each series that had one, and shows them.
     */
    public void updateStateFromLegendLabel() {
        getState().putProperty("-4220", buildLegendLabels((Vector) getState().getProperty("-4220")));
        setLegendLabelFromState();
    }

    private Vector buildLegendLabels(Vector old) {
        Vector labels = new Vector();
        Object source = chart.getDataView(0).getDataSource();
        if (!(source instanceof JCLabelledChartModel))
            return labels;
        JCLabelledChartModel dataSource = (JCLabelledChartModel) source;
        String[] names = dataSource.getSeriesNames();
        String[] captions = dataSource.getSeriesLabels();
        Array colors = ChartSeries.getAvailableColors(null);
        for (int i = 0; names != null && i < names.length; i++) {
            String label = captions[i];
            String color = Colors.buildColorString((Color) colors.at(i % colors.size()));
            for (int j = 0; old != null && j < old.size(); j++) {
                ChartSeries series = (ChartSeries) old.elementAt(j);
                if (names[i] != null && names[i].trim().equals(series.getName())) {
                    label = series.getLabel();
                    if (series.getColor() != null)
                        color = series.getColor();
                    break;
                }
            }
            labels.addElement(new ChartSeries(names[i], label, color));
        }
        return labels;
    }

    /** Labels and colours the series as the state's legend labels ("-4220") say. */
    public void setLegendLabelFromState() {
        Vector labels = (Vector) getState().getProperty("-4220");
        ChartDataView cdv = chart.getDataView(0);
        for (int i = 0; labels != null && i < labels.size() && i < cdv.getNumSeries(); i++) {
            ChartSeries series = (ChartSeries) labels.elementAt(i);
            cdv.getSeries(i).setLabel(series.getLabel());
            Color color = Colors.parseColor(series.getColor());
            if (color != null) {
                JCChartStyle style = cdv.getSeries(i).getStyle();
                style.setFillColor(color);
                style.setLineColor(color);
            }
        }
        chart.repaint();
    }

    /**
     * Builds the text shown beside each data point: its time or category label, its series and
     * its value.
     *
     * @param dataSource the chart's data
     * @param cdv the data view
     */
    public void buildFlyOverText(JCLabelledChartModel dataSource, ChartDataView cdv) {
        String[] points = dataSource.getPointLabels();
        String[] series = dataSource.getSeriesLabels();
        Vector times = dataSource.getHistoricalTimeLabels();
        Attribute timeAttribute = null;
        if (times != null && unfilteredModel != null && historyUnfilteredIndex >= 0)
            timeAttribute = (Attribute) unfilteredModel.getColumn(historyUnfilteredIndex);
        Vector attributes = dataSource.getAttributeList();
        JCChartLabelGenerator values = new JCChartLabelGenerator();
        flyOverText = new String[cdv.getNumSeries()][cdv.getNumPoints()];
        for (int s = 0; s < flyOverText.length; s++) {
            int scale = s < attributes.size() ? ((Attribute) attributes.elementAt(s)).getScale() : 0;
            for (int p = 0; p < flyOverText[s].length; p++) {
                String point = null;
                if (timeAttribute != null && p < times.size())
                    point = timeAttribute.format(times.elementAt(p), false);
                else if (points != null && p < points.length)
                    point = points[p];
                StringBuffer text = new StringBuffer();
                if (point != null)
                    text.append(point).append(", ");
                if (series != null && s < series.length)
                    text.append(series[s]).append(": ");
                double value = cdv.getYValue(s, p);
                if (value != cdv.getHoleValue())
                    text.append(values.makeLabel(value, scale));
                flyOverText[s][p] = text.toString();
            }
        }
    }

    /** Shows the fly-over text of the data point under the mouse. */
    public void mouseMoved(MouseEvent e) {
        JCChartLabelManager labels = chart.getChartLabelManager();
        labels.removeAllChartLabels();
        if (flyOverText == null)
            return;
        JCDataIndex index = chart.pick(e.getPoint(), chart.getDataView(0));
        if (index != null && index.getSeriesIndex() < flyOverText.length
            && index.getPoint() < flyOverText[index.getSeriesIndex()].length)
            labels.addChartLabel(new JCChartLabel(flyOverText[index.getSeriesIndex()][index.getPoint()], index));
    }

    public void mouseDragged(MouseEvent e) {
    }

    /** Also follows the mouse over the chart for the fly-over text. */
    public void registerComponentListeners() {
        super.registerComponentListeners();
        chart.removeMouseMotionListener(this);
        chart.addMouseMotionListener(this);
    }

    public void deregisterComponentListeners() {
        chart.removeMouseMotionListener(this);
        super.deregisterComponentListeners();
    }

    public void cleanup() {
        super.cleanup();
        if (requestHelper != null)
            requestHelper.cleanup();
        requestHelper = null;
        chart.getDataView(0).setDataSource(null);
        flyOverText = null;
    }

    /**
     * Follows the chart properties of the state; a view's own listener handles its chart type
     * and 3D effect.
     */
    public class ChartPropertyListener implements PBasedModel.Listener {

        public void propertyChanged(PBasedEvent evt) {
            if (evt == null)
                return;
            String key = (String) evt.getPropertyElement("-15030").getValue();
            if (key.equals("-4201"))
                setChartTypeFromState();
            else if (key.equals("-4202"))
                set3DEffectFromState();
            else if (HEADER_KEYS.indexOf(key + " ") >= 0)
                setHeaderFromState();
            else if (FOOTER_KEYS.indexOf(key + " ") >= 0)
                setFooterFromState();
            else if (key.equals("-4214"))
                setLegendFromState();
            else if (key.equals("-4220"))
                setLegendLabelFromState();
            else if (key.equals("-4221")) {
                setUpView(0);
                refreshFromModel();
            }
        }

        public void propertyAdded(PBasedEvent evt) {
            propertyChanged(evt);
        }

        public void propertyRemoved(PBasedEvent evt) {
            propertyChanged(evt);
        }
    }
}
