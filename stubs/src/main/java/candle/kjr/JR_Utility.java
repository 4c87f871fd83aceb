/*
 * Stand-in for the runtime library's utilities: enabling a whole component tree, and a
 * garbage collection.
 */
package candle.kjr;

import java.awt.Component;
import java.awt.Container;

/**
 * Component and memory utilities.
 */
public class JR_Utility {

    /**
     * Enables or disables a component and every component inside it.
     *
     * @param component the component, e.g. a window
     * @param enabled true to enable
     */
    public static void setEnabled(Component component, boolean enabled) {
        component.setEnabled(enabled);
        if (component instanceof Container) {
            Component[] children = ((Container) component).getComponents();
            for (int i = 0; i < children.length; i++) {
                setEnabled(children[i], enabled);
            }
        }
    }

    /**
     * Runs the garbage collector.
     */
    public static void gc() {
        System.gc();
    }
}
