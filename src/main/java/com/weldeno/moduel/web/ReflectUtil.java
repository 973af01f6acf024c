/*
 * Reflection helpers that find a class by name and then either call one of its methods or read one
 * of its public fields. Every exception is caught and discarded. A null return can therefore mean
 * a failed lookup, a failed call, a void method or a real null value, and callers cannot tell
 * these apart.
 */
package com.weldeno.moduel.web;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectUtil {
    private final static String TAG = "ReflectUtil";

    public static Object invokeStaticMethod(String strClassName,
                                            String strMethodName, Class<?>[] parameterTypes, Object... parameters) {
        Object queryResult = null;
        try {
            Class<?> mclass = Class.forName(strClassName);
            if (null == mclass) return null;
            // getDeclaredMethod finds methods of any visibility declared on that exact class, but
            // not inherited ones. parameterTypes must match the declaration exactly.
            Method mMethod =
                    mclass.getDeclaredMethod(strMethodName, parameterTypes);

            if (null != mMethod) {
                // Needed so private or package-private methods can be called. Without it, invoke
                // throws and the method returns null.
                mMethod.setAccessible(true);
                // The target is null because the method is static. parameters are passed in order
                // as the arguments.
                queryResult = mMethod.invoke(null, parameters);
            }
        } catch (Exception e) {
        }

        return queryResult;
    }

    public static Object invokeMethod(String strClassName, String strMethodName,
                                      Object object, Class<?>[] parameterTypes, Object... parameters) {
        Object queryResult = null;
        try {
            // A null receiver skips the lookup entirely and returns null.
            if (object != null) {
                Class<?> mclass = Class.forName(strClassName);
                if (null == mclass) return null;
                Method mMethod =
                        mclass.getDeclaredMethod(strMethodName, parameterTypes);
                if (null != mMethod) {
                    mMethod.setAccessible(true);
                    queryResult = mMethod.invoke(object, parameters);
                }
            }
        } catch (Exception e) {
        }
        return queryResult;
    }

    public final static Object getStaticField(String className,
                                              String fieldName) {
        Object res = null;
        try {
            Class<?> classType = Class.forName(className);
            if (null == classType) return null;
            // getField finds only public fields, though it includes inherited ones. A non-public
            // field makes it throw, and the result is null.
            Field field = classType.getField(fieldName);
            if (null == field) return null;
            // For a static field the instance argument is ignored. For an instance field, the
            // String passed here is the wrong receiver type, so get throws and the result is null.
            res = field.get("");
        } catch (Exception e) {

        }
        return res;
    }

    @SuppressWarnings("unused")
    public final static Object getField(String className, Object parent,
                                        String fieldName) {
        Object res = null;
        // Without a receiver, instance fields cannot be read, so it returns null before any
        // lookup.
        if (parent == null) return null;
        try {
            Class<?> classType = Class.forName(className);
            if (null == classType) return null;
            Field field = classType.getField(fieldName);
            if (null == field) return null;
            res = field.get(parent);
        } catch (Exception e) {

        }
        return res;
    }
}
