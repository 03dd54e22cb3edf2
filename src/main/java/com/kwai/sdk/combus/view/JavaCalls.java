/*
 * Builds an object from a class name by matching the runtime types of the given arguments against
 * each declared constructor's parameters; fits and wrap do the matching, and every failure comes
 * out as one RuntimeException.
 */
package com.kwai.sdk.combus.view;

import java.lang.reflect.Constructor;

/**
 * Reflection helpers.
 */
public class JavaCalls {

    /**
     * Creates the class by name with the first public-or-not constructor whose parameters take the
     * arguments (a null argument fits any non-primitive parameter, a wrapper fits its primitive).
     * Any failure is thrown as a RuntimeException with the cause.
     */
    @SuppressWarnings("unchecked")
    public static <T> T newInstance(String className, Object... args) {
        // newInstance(name, (Object[]) null) arrives here as a null array and is treated as no
        // arguments; a single null argument has to be passed as new Object[]{null}.
        if (args == null) {
            args = new Object[0];
        }
        try {
            Class<?> clazz = Class.forName(className);
            // getDeclaredConstructors returns constructors in no particular order, so when two
            // constructors both fit the arguments, which one is used is not fixed.
            for (Constructor<?> constructor : clazz.getDeclaredConstructors()) {
                Class<?>[] types = constructor.getParameterTypes();
                if (types.length == args.length && fits(types, args)) {
                    constructor.setAccessible(true);
                    return (T) constructor.newInstance(args);
                }
            }
            throw new NoSuchMethodException("no constructor of " + className + " takes "
                    + args.length + " such arguments");
        } catch (Exception e) {
            throw new RuntimeException("newInstance " + className + " failed", e);
        }
    }

    private static boolean fits(Class<?>[] types, Object[] args) {
        for (int i = 0; i < types.length; i++) {
            // A primitive parameter is compared through its wrapper, so an Integer fits int. There
            // is no widening: an Integer does not fit a long parameter, because
            // Long.class.isInstance of an Integer is false.
            Class<?> type = wrap(types[i]);
            if (args[i] == null) {
                if (types[i].isPrimitive()) {
                    return false;
                }
            } else if (!type.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) {
            return Integer.class;
        } else if (type == boolean.class) {
            return Boolean.class;
        } else if (type == long.class) {
            return Long.class;
        } else if (type == float.class) {
            return Float.class;
        } else if (type == double.class) {
            return Double.class;
        } else if (type == char.class) {
            return Character.class;
        } else if (type == byte.class) {
            return Byte.class;
        } else if (type == short.class) {
            return Short.class;
        }
        return Void.class;
    }
}
