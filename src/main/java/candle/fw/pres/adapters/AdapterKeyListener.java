package candle.fw.pres.adapters;

import candle.fw.pres.PresentationAdapter;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Hands the key input of a component that an adapter shows (such as one gauge of a gauge view)
 * to that adapter, as the adapter's own component would.
 */
public class AdapterKeyListener extends KeyAdapter {

    private final PresentationAdapter adapter;

    /**
     * @param adapter the adapter that takes the input
     */
    public AdapterKeyListener(PresentationAdapter adapter) {
        this.adapter = adapter;
    }

    /** Passes a key press to the adapter. */
    public void keyPressed(KeyEvent e) {
        adapter.resignUIEvent(e);
    }
}
