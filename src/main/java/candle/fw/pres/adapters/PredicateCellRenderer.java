package candle.fw.pres.adapters;

import candle.fw.model.Attribute;
import candle.fw.util.ExpressionPredicate;
import candle.kjr.util.Threshold;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Draws the cells of a table adapter: a predicate as its operator and value, a check-box state
 * (FilterState or Boolean) as a check box, a threshold as its name on its colour, and any other
 * value as the column's attribute formats it. When the table is threshold aware (client property
 * {@link #THRESHOLD_AWARE}), a cell marked in its row's "-1030" property takes the colours of the
 * most severe mark; a table whose row cursor is off (client property {@link #ROW_CURSOR} false)
 * draws no focus border.
 */
public class PredicateCellRenderer extends DefaultTableCellRenderer {

    /** Font of values. */
    public static Font textFont = new Font("Dialog", Font.PLAIN, 12);
    /** Font of quick predicates. */
    public static Font textFontBold = new Font("Dialog", Font.BOLD, 12);
    /** Font of operators. */
    public static Font operatorFont = new Font("Monospaced", Font.BOLD, 12);

    /** JTable client property: Boolean, true when marked cells are coloured. */
    static final String THRESHOLD_AWARE = "TableAdapter.thresholdAware";
    /** JTable client property: Boolean, false when the row cursor is off. */
    static final String ROW_CURSOR = "TableAdapter.rowCursor";

    private final JCheckBox checkBox = new JCheckBox();
    private Attribute formatter;
    private boolean isFilter;
    private boolean isThreshold;

    /**
     * @param table the table drawn (the renderer reads it from each call)
     */
    public PredicateCellRenderer(JTable table) {
        checkBox.setHorizontalAlignment(SwingConstants.CENTER);
        checkBox.setOpaque(true);
    }

    /** @param isFilter true for the cells of a filter grid */
    public void setIsFilter(boolean isFilter) {
        this.isFilter = isFilter;
    }

    /** @param isThreshold true for the cells of a threshold grid */
    public void setIsThreshold(boolean isThreshold) {
        this.isThreshold = isThreshold;
    }

    /** @param attribute the attribute that formats the column's plain values */
    public void setFormatter(Attribute attribute) {
        formatter = attribute;
    }

    public Component getTableCellRendererComponent(JTable t, Object value, boolean selected,
            boolean focus, int row, int column) {
        boolean cursor = !Boolean.FALSE.equals(t.getClientProperty(ROW_CURSOR));
        if (value instanceof FilterState || value instanceof Boolean) {
            boolean on = value instanceof Boolean ? ((Boolean) value).booleanValue() : ((FilterState) value).isSelected();
            checkBox.setSelected(on);
            checkBox.setEnabled(!(value instanceof FilterState) || ((FilterState) value).isEnabled());
            checkBox.setBackground(selected ? t.getSelectionBackground() : t.getBackground());
            return checkBox;
        }
        String text;
        Font font = textFont;
        if (value instanceof ExpressionPredicate) {
            ExpressionPredicate ep = (ExpressionPredicate) value;
            text = ep.rawValue().trim().length() == 0 ? "" : ep.visualOperator() + " " + ep.rawValue();
            if (text.length() > 0 && !"VALUE".equals(ep.function())) {
                text = ep.function() + " " + text;
            }
            font = ep.isQuick() ? textFontBold : textFont;
        } else if (value != null && formatter != null && !(value instanceof Threshold)) {
            text = formatter.format(value, false);
            text = text == null ? value.toString() : text;
        } else {
            text = value == null ? "" : value.toString();
        }
        super.getTableCellRendererComponent(t, text, selected, focus && cursor, row, column);
        setFont(font);
        Threshold mark = null;
        if (value instanceof Threshold) {
            mark = (Threshold) value;
        } else if (Boolean.TRUE.equals(t.getClientProperty(THRESHOLD_AWARE)) && t.getModel() instanceof TableModelAdapter) {
            mark = ((TableModelAdapter) t.getModel()).getCellThreshold(row, t.convertColumnIndexToModel(column));
        }
        if (mark != null && mark.severityLevel().intValue() > 0 && !selected) {
            setBackground(mark.backgroundColor());
            setForeground(mark.foregroundColor());
        } else if (!selected) {
            setBackground(t.getBackground());
            setForeground(t.getForeground());
        }
        return this;
    }
}
