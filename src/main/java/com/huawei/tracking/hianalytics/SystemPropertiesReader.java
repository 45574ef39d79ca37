/*
 * Reads Android system properties by reflection and falls back to the caller's default whenever
 * the class or method cannot be used.
 */
package com.huawei.tracking.hianalytics;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SystemPropertiesReader {
    private static Class<?> systemPropertiesClass = null;

    static {
        try {
            // Loaded once; if the class is null, every later read returns its default.
            systemPropertiesClass = ReflectUtils.forName("android.os.SystemProperties");
        } catch (ClassNotFoundException ex) {
            // 忽略
            systemPropertiesClass = null;
        }
    }

    /**
     * Looks up the static methodName(String, valueType) and calls it with no receiver and the arguments
     * (key, def). Any reflection failure returns def, and the result is cast to T unchecked.
     */
    private static <T> T invokeSystemProperty(String key, T def, String methodName, Class<?> valueType) {
        if (systemPropertiesClass == null) {
            return def;
        }

        try {
            Method method = ReflectUtils.getMethod(systemPropertiesClass, methodName, String.class, valueType);
            Object ret = ReflectUtils.invokeMethod(method, null,
                    key, def);
            return (T) ret;
        } catch (ClassNotFoundException ex) {
            // 忽略
        } catch (NoSuchMethodException ex) {
            // 忽略
        } catch (IllegalAccessException ex) {
            // 忽略

        } catch (IllegalArgumentException ex) {
            // 忽略
        } catch (InvocationTargetException ex) {
            // 忽略
        }

        return def;

    }
    public static String get(String key, String def) {
        return invokeSystemProperty(key, def, "get", String.class);
    }


}
