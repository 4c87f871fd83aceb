/*
 * Stand-in for the runtime library's Swing widgets: a status bar of slots, grouped on its left
 * (side 0) and right (side 1), each slot holding one component.
 */
package candle.kjr.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * A bar of component slots. Each add returns the slot, used as a handle to size it.
 */
public class StatusBar extends JPanel {
    private final JPanel[] sides = {new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0)),
        new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0))};

    /**
     * Creates an empty status bar.
     */
    public StatusBar() {
        super(new BorderLayout());
        for (int i = 0; i < sides.length; i++) {
            sides[i].setOpaque(false);
        }
        add(sides[0], BorderLayout.CENTER);
        add(sides[1], BorderLayout.EAST);
    }

    /**
     * Adds the component at the end of the side (0 left, 1 right) and returns its slot; a
     * component already there keeps its slot.
     */
    public Object addComponent(Component c, int side) {
        return addComponent(c, side, sides[side].getComponentCount());
    }

    /**
     * Adds the component at the index within the side and returns its slot; a component already
     * there keeps its slot.
     */
    public Object addComponent(Component c, int side, int index) {
        Object found = findComponent(c, side);
        if (found != null) {
            return found;
        }
        JPanel slot = new JPanel(new BorderLayout());
        slot.setOpaque(false);
        slot.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
        slot.add(c, BorderLayout.CENTER);
        JPanel group = sides[side];
        group.add(slot, Math.min(index, group.getComponentCount()));
        group.revalidate();
        group.repaint();
        return slot;
    }

    /**
     * Returns the slot holding the component on the side, or null.
     */
    public Object findComponent(Component c, int side) {
        Component[] slots = sides[side].getComponents();
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] instanceof JPanel && ((JPanel) slots[i]).getComponentCount() > 0
                    && ((JPanel) slots[i]).getComponent(0) == c) {
                return slots[i];
            }
        }
        return null;
    }

    /**
     * Removes the component's slot from the side.
     */
    public void removeComponent(Component c, int side) {
        Object slot = findComponent(c, side);
        if (slot != null) {
            ((JPanel) slot).remove(c);
            sides[side].remove((Component) slot);
            sides[side].revalidate();
            sides[side].repaint();
        }
    }

    /**
     * Removes every slot and its component.
     */
    public void cleanup() {
        for (int i = 0; i < sides.length; i++) {
            sides[i].removeAll();
        }
    }

    /**
     * Sets a slot's preferred size; fixed (non-zero) also pins its minimum and maximum to it.
     */
    public void setSlotSize(Object slot, Dimension size, int fixed) {
        JPanel panel = (JPanel) slot;
        Insets insets = panel.getInsets();
        Dimension d = new Dimension(size.width + insets.left + insets.right, size.height + insets.top + insets.bottom);
        panel.setPreferredSize(d);
        if (fixed != 0) {
            panel.setMinimumSize(d);
            panel.setMaximumSize(d);
        }
        panel.revalidate();
    }
}
