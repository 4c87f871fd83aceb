package candle.fw.pres.adapters;

import java.util.EventListener;

/**
 * Listens to the mouse on the arrows of a threshold scroll bar.
 */
public interface ThresholdScrollBarArrowEventListener extends EventListener {

    /** @param e an arrow was clicked */
    void mouseClicked(ThresholdScrollBarArrowEvent e);

    /** @param e the mouse was pressed on an arrow */
    void mousePressed(ThresholdScrollBarArrowEvent e);

    /** @param e the mouse was released on an arrow */
    void mouseReleased(ThresholdScrollBarArrowEvent e);

    /** @param e the mouse entered an arrow */
    void mouseEntered(ThresholdScrollBarArrowEvent e);

    /** @param e the mouse left an arrow */
    void mouseExited(ThresholdScrollBarArrowEvent e);
}
