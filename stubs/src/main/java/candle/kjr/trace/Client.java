/*
 * Stand-in for the runtime library's tracing unit: the tracing client that a program starts
 * and ends. Tracing is on when the setting "kjr.trace" is "true", read from the settings given
 * to initialize or, without them, from the system properties; trace lines go to System.err.
 */
package candle.kjr.trace;

import java.io.PrintStream;
import java.util.Properties;

/**
 * Starts and ends tracing for a program.
 */
public class Client {

    /** The setting that turns tracing on. */
    public static final String TRACE_PROPERTY = "kjr.trace";

    private static boolean enabled = Boolean.getBoolean(TRACE_PROPERTY);

    /**
     * Starts tracing.
     *
     * @param settings the trace settings, or null for the system properties
     */
    public static void initialize(Properties settings) {
        Properties p = (settings != null) ? settings : System.getProperties();
        enabled = Boolean.parseBoolean(p.getProperty(TRACE_PROPERTY));
    }

    /**
     * Ends tracing: flushes the output and turns tracing off.
     */
    public static void terminate() {
        out().flush();
        enabled = false;
    }

    /** Returns true while tracing is enabled. */
    static boolean isEnabled() {
        return enabled;
    }

    /** Returns the trace output. */
    static PrintStream out() {
        return System.err;
    }
}
