package candle.fw.pres;

import java.util.EventListener;

/**
 * Receives the actions triggered through {@link ActionAdapter}s.
 */
public interface ActionAdapterListener extends EventListener {

    /** An action was triggered. */
    void actionPerformed(ActionAdapterEvent e);
}
