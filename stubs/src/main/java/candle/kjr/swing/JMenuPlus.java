/*
 * Stand-in for the runtime library's Swing widgets: a menu that shows its label as a rollover
 * tip until rollover tips are turned off for all such menus.
 */
package candle.kjr.swing;

import javax.swing.JMenu;

/**
 * A menu with a rollover tip, shared on/off for all instances.
 */
public class JMenuPlus extends JMenu {
    private static volatile boolean rollover = true;

    /**
     * Creates an empty menu.
     */
    public JMenuPlus() {
        this("");
    }

    /**
     * Creates a menu with the given label, also used as its rollover tip.
     */
    public JMenuPlus(String label) {
        super(label);
        setToolTipText(label);
    }

    /**
     * Turns rollover tips off for every JMenuPlus.
     */
    public static void disableRollover() {
        rollover = false;
    }

    /**
     * Returns the tip while rollover tips are on, else null.
     */
    public String getToolTipText() {
        return rollover ? super.getToolTipText() : null;
    }
}
