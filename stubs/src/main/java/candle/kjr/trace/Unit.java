/*
 * Stand-in for the runtime library's tracing unit: a named trace scope that a class or a
 * method declares. The project's code only declares units (static fields, locals, Unit.Method
 * locals) and passes them on; the printing goes through Function.
 */
package candle.kjr.trace;

/**
 * A trace scope of a class. Callers hold units in fields and locals only.
 */
public class Unit {

    /**
     * A trace scope of a single method.
     */
    public static class Method {
    }
}
