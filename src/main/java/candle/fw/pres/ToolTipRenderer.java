package candle.fw.pres;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JToolTip;

/**
 * Renders the tooltips of a component for it: the component asks the renderer for the tip
 * text, its position and the tooltip component itself.
 */
public interface ToolTipRenderer {

    /** @return the tooltip component to show over the component */
    JToolTip makeToolTip(JComponent component);

    /** @return where the tip is shown for the mouse event, or null for the default place */
    Point getToolTipPosition(JComponent component, MouseEvent event);

    /** @return the tip text for the mouse event, or null for no tip */
    String getToolTipText(JComponent component, MouseEvent event);
}
