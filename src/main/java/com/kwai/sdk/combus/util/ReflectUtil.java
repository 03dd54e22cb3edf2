/*
 * Calls a method by name through reflection. Among the methods declared directly on a class, it
 * picks the first whose parameter count matches the arguments and whose parameter types accept
 * their runtime classes. invokeMethod takes the class from the target object and delegates to
 * invokeDeclaredMethod, which makes the match accessible and invokes it. Results are mixed: the
 * method's return value on success, an Exception object when no method matches, and false for a
 * null target or an access or invocation failure.
 */
package com.kwai.sdk.combus.util;

import com.kwai.sdk.combus.log.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtil {
    public static Object invokeMethod(Object object, String methodName, Object... args) {
        if (object == null) {
            return false;
        }
        return invokeDeclaredMethod(object.getClass(), object, methodName, args);
    }

    /**
     * Null args becomes an empty array. A null argument leaves its class slot null, which matches
     * any parameter type, so overloads differing only there resolve to whichever
     * getDeclaredMethods lists first. Inherited methods are not searched.
     */
    public static Object invokeDeclaredMethod(Class clazz, Object object, String methodName, Object... args) {
        if (args == null) {
            args = new Object[0];
        }
        Class[] classes = new Class[args.length];
        for (int i = 0; i < args.length; i++) {
            if (args[i] != null) {
                classes[i] = args[i].getClass();
            }
        }
        Method method = null;
        try {
            for (Method m : clazz.getDeclaredMethods()) {
                if (m.getName().equals(methodName)) {
                    Class[] parameterTypes = m.getParameterTypes();
                    boolean succeed = true;
                    if (parameterTypes.length == classes.length) {
                        for (int i = 0; i < parameterTypes.length; i++) {
                            Class parameterType = parameterTypes[i];
                            Class argClazz = classes[i];
                            if (parameterType == null || argClazz == null) {
                                continue;
                            }
                            // A primitive parameter needs the boxed argument of exactly its kind,
                            // so an Integer fits int but not long, since no widening is applied.
                            if (parameterType.isPrimitive()) {
                                if (!isParamAssignable(parameterType, argClazz)) {
                                    succeed = false;
                                    break;
                                }
                            } else {
                                if (!parameterType.isAssignableFrom(argClazz)) {
                                    succeed = false;
                                    break;
                                }
                            }
                        }
                        if (succeed) {
                            method = m;
                            break;
                        }
                    }
                }
            }

            if (method != null) {
                method.setAccessible(true);
                Object result = method.invoke(object, args);
                Logger.info("UnionPayHelperImpl", "result:" + result);
                return result;
            } else {
                return new Exception("callMethodException");
            }
        } catch (IllegalAccessException | InvocationTargetException e) {
            // Exceptions thrown by the invoked method arrive wrapped in InvocationTargetException,
            // are logged here, and end in the false return.
            Logger.info("UnionPayHelperImpl", "call unionpay error  ", e);
        }

        return false;
    }

    /**
     * 判断 paramClazz 类型能否自动转换为 argClazz
     *
     * @param paramClazz 形参类型
     * @param argClazz   实参类型
     */
    private static boolean isParamAssignable(final Class<?> paramClazz, final Class<?> argClazz) {
        // The first check passes when both types are the same. For a primitive paramClazz, the
        // name comparisons then accept only its wrapper class.
        if (argClazz.isAssignableFrom(paramClazz)) {
            return true;
        }
        String pName = paramClazz.getName();
        if ("int".equals(pName)) {
            return Integer.class.equals(argClazz);
        } else if ("boolean".equals(pName)) {
            return Boolean.class.equals(argClazz);
        } else if ("char".equals(pName)) {
            return Character.class.equals(argClazz);
        } else if ("byte".equals(pName)) {
            return Byte.class.equals(argClazz);
        } else if ("short".equals(pName)) {
            return Short.class.equals(argClazz);
        } else if ("float".equals(pName)) {
            return Float.class.equals(argClazz);
        } else if ("long".equals(pName)) {
            return Long.class.equals(argClazz);
        } else if ("double".equals(pName)) {
            return Double.class.equals(argClazz);
        } else {
            return false;
        }
    }
}
