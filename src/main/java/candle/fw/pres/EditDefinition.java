package candle.fw.pres;

import candle.fw.model.PropertySet;

/**
 * The definition of the editor of an adapter: the editor adapter's class ("-1021"), its state
 * ("-1029") and the definitions of its parts, from which {@link Adapter#getEditAdapter} makes
 * the editor through the object factory.
 */
public class EditDefinition extends PropertySet {
}
