/*
 * Stand-in for the runtime library's tracing unit: trace output of a function. The callers keep
 * a Function local that is always null and call print on it, so the members are static; they
 * print only while tracing is enabled (see Client).
 */
package candle.kjr.trace;

/**
 * Trace output of a function.
 */
public class Function {

    /**
     * Prints a trace line when tracing is enabled.
     *
     * @param text the line to print
     */
    public static void print(String text) {
        if (Client.isEnabled()) {
            Client.out().println(text);
        }
    }

    /**
     * Prints an exception when tracing is enabled.
     *
     * @param fault the exception
     * @param stack true to print its stack trace as well
     */
    public static void print(Throwable fault, boolean stack) {
        if (Client.isEnabled()) {
            if (stack) {
                fault.printStackTrace(Client.out());
            } else {
                Client.out().println(fault);
            }
        }
    }

    /**
     * Ends tracing, as Client.terminate does.
     */
    public static void terminate() {
        Client.terminate();
    }
}
