/*
 * Stand-in for the runtime library's Swing widgets: a combo box of thresholds, each shown as a
 * swatch of its background colour beside its name.
 */
package candle.kjr.swing;

import candle.kjr.util.Threshold;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * Combo box whose items are thresholds, drawn with their colours.
 */
public class ColorComboBox extends JComboBox {

    /**
     * Creates an empty colour combo box.
     */
    public ColorComboBox() {
        setRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index,
                    boolean isSelected, boolean cellHasFocus) {
                JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (value instanceof Threshold) {
                    Threshold th = (Threshold) value;
                    label.setText(th.getNameForColorCombo());
                    label.setIcon(new Swatch(th.getColorForColorCombo()));
                }
                return label;
            }
        });
    }

    /**
     * Returns the id of the selected threshold, or null when nothing is selected.
     */
    public String getSelectedItemName() {
        Object item = getSelectedItem();
        return item instanceof Threshold ? ((Threshold) item).id() : null;
    }

    /** A small filled square of one colour. */
    static class Swatch implements Icon {
        private final Color color;

        Swatch(Color color) {
            this.color = color;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            g.setColor(color != null ? color : c.getBackground());
            g.fillRect(x, y, 11, 11);
            g.setColor(Color.black);
            g.drawRect(x, y, 11, 11);
        }

        public int getIconWidth() {
            return 12;
        }

        public int getIconHeight() {
            return 12;
        }
    }
}
