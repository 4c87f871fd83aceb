package candle.fw.resources;

/**
 * Constants shared by the classes that implement this interface.
 */
public interface KfwIds {
}
