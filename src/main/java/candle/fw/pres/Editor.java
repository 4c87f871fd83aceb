package candle.fw.pres;

/**
 * Marks an adapter that edits an object: its definition, state and model (see
 * {@link EditAdapter}).
 */
public interface Editor {
}
