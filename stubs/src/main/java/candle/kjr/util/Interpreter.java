/*
 * Stand-in for the runtime library's interpreter: calls a method named at run time, by
 * reflection.
 */
package candle.kjr.util;

import java.lang.invoke.MethodType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Invokes methods by name.
 */
public class Interpreter {

    /**
     * Invokes a static method, choosing it by the arguments.
     *
     * @param className the class
     * @param methodName the method
     * @param args the arguments, or null for none
     * @return what the method returns; null when there is no such class or method
     */
    public static Object invokeMethod(String className, String methodName, Object[] args) {
        return invokeMethod(className, methodName, args, (Object) null);
    }

    /**
     * Invokes a method, choosing it by the arguments.
     *
     * @param className the class
     * @param methodName the method
     * @param args the arguments, or null for none
     * @param target the object to call it on, or null for a static method
     * @return what the method returns; null when there is no such class or method
     */
    public static Object invokeMethod(String className, String methodName, Object[] args, Object target) {
        return invokeMethod(className, methodName, args, null, target);
    }

    /**
     * Invokes a method.
     *
     * @param className the class
     * @param methodName the method
     * @param args the arguments, or null for none
     * @param types the parameter types, or null to choose the method by the arguments
     * @param target the object to call it on, or null for a static method
     * @return what the method returns; null when there is no such class or method
     * @throws RuntimeException what the method throws, unchecked ones as they are
     */
    public static Object invokeMethod(String className, String methodName, Object[] args, Class[] types,
            Object target) {
        Object[] actual = (args != null) ? args : new Object[0];
        Method method;
        try {
            Class clss = Class.forName(className);
            method = (types != null) ? clss.getMethod(methodName, types) : findMethod(clss, methodName, actual);
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            return null;
        }
        if (method == null) {
            return null;
        }
        try {
            return method.invoke(target, actual);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** Returns the first public method of that name whose parameters take the arguments. */
    private static Method findMethod(Class clss, String name, Object[] args) {
        Method[] methods = clss.getMethods();
        for (int i = 0; i < methods.length; i++) {
            Class[] params = methods[i].getParameterTypes();
            if (methods[i].getName().equals(name) && params.length == args.length && accepts(params, args)) {
                return methods[i];
            }
        }
        return null;
    }

    /** Returns true when each argument fits its parameter (primitives take their wrappers). */
    private static boolean accepts(Class[] params, Object[] args) {
        for (int i = 0; i < params.length; i++) {
            Class type = MethodType.methodType(params[i]).wrap().returnType();
            if (args[i] == null ? params[i].isPrimitive() : !type.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }
}
