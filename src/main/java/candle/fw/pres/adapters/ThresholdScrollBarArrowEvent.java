package candle.fw.pres.adapters;

import java.util.EventObject;

/**
 * A mouse event on an arrow of a threshold scroll bar, with the arrow it hit.
 */
public class ThresholdScrollBarArrowEvent extends EventObject {

    private final int direction;

    /**
     * @param source the scroll bar UI
     * @param direction ThresholdScrollBarUI.INCREMENT_BUTTON or DECREMENT_BUTTON
     */
    public ThresholdScrollBarArrowEvent(Object source, int direction) {
        super(source);
        this.direction = direction;
    }

    /** @return ThresholdScrollBarUI.INCREMENT_BUTTON or DECREMENT_BUTTON */
    public int getDirection() {
        return direction;
    }
}
