/*
 * Reflection helper of the pay code (SystemProps); hands on to com.huawei.tracking.hianalytics.ReflectUtils.
 */
package app.pay.internal;

import com.huawei.tracking.hianalytics.ReflectUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectUtil {
    private ReflectUtil() {
    }

    public static Class<?> loadClass(String name) throws ClassNotFoundException {
        return ReflectUtils.forName(name);
    }

    public static Method getMethod(Class<?> clazz, String name, Class<?>... types)
            throws ClassNotFoundException, NoSuchMethodException {
        return ReflectUtils.getMethod(clazz, name, (Object[]) types);
    }

    /** Invokes a static method: the receiver handed on is null. */
    public static Object invoke(Method method, Object... args) throws IllegalAccessException, InvocationTargetException {
        return ReflectUtils.invokeMethod(method, null, args);
    }
}
