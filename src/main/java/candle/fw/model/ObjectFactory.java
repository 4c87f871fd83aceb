package candle.fw.model;

import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.util.Interpreter;

import java.util.Hashtable;

/**
 * A factory class for instantiating PropertySet based objects from
 * PBased instances.  The factory attempts to instantiate a class based
 * on a '-1021' property name.
 * </p>
 * The named class's make method is tried first through the Interpreter;
 * if that yields nothing, the class is instantiated with its default
 * constructor and initialized as a FactoryBased object.
 */
public class ObjectFactory {

    static Unit unit = (Unit)null;

    private static Hashtable classCache;

    /**
     * Instantiates a PBased object from a specified proxy.  A property must
     * exist with a '-1021' label that contains the type of the
     * objects to instantiate.
     *
     * @param proxy the proxy used to instantiate the object
     * @return the instantiated object
     * @exception InvalidObjException if the proxy is invalid or a key is not
     * specified
     */
    public static Object make(MutablePBased proxy)
        throws InvalidObjException {
        final Function function = (Function)null;
        if (proxy == null) {
            throw new NullPointerException();
        }
        Class[] types = null;
        Object[] args = null;
        // A missing '-1021' property reaches make(key, proxy) as a null key.
        return make((String)proxy.getProperty("-1021"), proxy);
    }

    /**
     * Instantiates an object of the named type from a specified proxy.
     *
     * @param key the type of the object to instantiate
     * @param proxy the proxy used to instantiate the object
     * @return the instantiated object
     * @exception InvalidObjException if the proxy is invalid or a key is not
     * specified
     */
    public static Object make(String key, MutablePBased proxy)
        throws InvalidObjException {
        final Function function = (Function)null;
        if (proxy == null) {
            throw new NullPointerException();
        }
        Object result = null;
        // Every exception here, including the coded ones for -101 and -102, is replaced by
        // InvalidObjException(proxy), so callers never get those codes.
        try {
            if (key == null) {
                throw new InvalidObjException(-101, proxy, "-1021");
            } else {
                // The named class's make method, taking one Object, is tried first. __phantom
                // keeps the Class for java.lang.Object once it has been resolved.
                result =
                    Interpreter.invokeMethod(
                        key,
                        "make",
                        new Object[] { proxy },
                        new Class[] {
                            __phantom == null ?
                                __phantom = classForName("java.lang.Object") :
                                __phantom
                        },
                        null
                    );
                // A null from make falls back to the default constructor. The instance must be
                // FactoryBased, and the value returned by its initialize is the result.
                if (result == null) {
                    result = getClass(key).newInstance();
                    if (result instanceof FactoryBased) {
                        result = ((FactoryBased)result).initialize(proxy);
                    } else {
                        throw new InvalidObjException(-102, proxy, "-1021");
                    }
                }
            }
        } catch (Exception fault) {
            throw new InvalidObjException(proxy);
        }
        return result;
    }

    /**
     * Instantiates an object of the named class using its default
     * constructor.
     *
     * @param key the name of the class to instantiate
     * @return the instantiated object
     * @exception InvalidObjException if the class cannot be instantiated
     */
    public static Object make(String key)
        throws InvalidObjException {
        final Function function = (Function)null;
        Object result = null;
        if (key == null) {
            throw new NullPointerException();
        }
        Class[] types = null;
        Object[] args = null;
        try {
            // No FactoryBased check here: an instance of any class with an accessible no-argument
            // constructor is returned as it is.
            result = getClass(key).newInstance();
        } catch (Exception fault) {
            throw new InvalidObjException(key);
        }
        return result;
    }

    /**
     * Returns a PBased class
     */
    private static Class getClass(String key)
        throws ClassNotFoundException {
        Class result = (Class)null;
        try {
            // Classes are cached by name, so Class.forName runs once per name; a name that fails
            // to load is not cached.
            if (classCache != null) {
                result = (Class)classCache.get(key);
                if (result == null) {
                    result = Class.forName(key);
                    classCache.put(key, result);
                }
            } else {
                classCache = new Hashtable();
                result = Class.forName(key);
                classCache.put(key, result);
            }
        } catch (Exception fault) {
            // Any loading failure is reported as ClassNotFoundException carrying only the name.
            throw new ClassNotFoundException(key);
        }
        return result;
    }

    static Class __phantom;

    static
    Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException exception) {
            // java.lang.Object cannot be missing, so a failure here is raised as an Error rather
            // than a checked exception.
            throw new NoClassDefFoundError(exception.getMessage());
        }
    }
}
