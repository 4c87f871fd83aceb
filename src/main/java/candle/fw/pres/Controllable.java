package candle.fw.pres;

/**
 * Marks an object whose life the framework controls: it is run, activated, deactivated and
 * ended (see {@link Adapter}).
 */
public interface Controllable {
}
