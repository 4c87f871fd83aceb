/*
 * Stand-in for the maker's panel builder library (candle.kjr.panel): the build context a handler
 * receives in beforePanelBuilt.
 */
package candle.kjr.panel;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the component producers registered for a panel build, by the component type they make.
 */
public class CPanelDialog {
    private final Map<String, CPanelComponentProducer> producers = new HashMap<>();

    /** Components of the given type in the definition are made by producer. */
    public void add(CPanelComponentProducer producer, String type) {
        producers.put(type, producer);
    }

    /** Returns the producer registered for type, or null. */
    CPanelComponentProducer getProducer(String type) {
        return producers.get(type);
    }
}
