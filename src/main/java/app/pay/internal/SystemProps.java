package app.pay.internal;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * System properties accessor using reflection
 */
public final class SystemProps {
    
    /**
     * SystemProperties class
     */
    private static Class<?> systemPropertiesClass;
    
    static {
        try {
            systemPropertiesClass = ReflectUtil.loadClass("android.os.SystemProperties");
        } catch (ClassNotFoundException e) {
            systemPropertiesClass = null;
        }
    }
    
    /**
     * Generic method to invoke SystemProperties methods
     * 
     * @param key System property key
     * @param def Default value
     * @param methodName Method name to invoke
     * @param paramType Parameter type for the method
     * @param <T> Type of value to return
     * @return System property value or default
     */
    @SuppressWarnings("unchecked")
    private static <T> T invokeSystemProperty(final String key, final T def, 
            final String methodName, final Class<?> paramType) {
        if (systemPropertiesClass == null) {
            return def;
        }
        try {
            Method method = ReflectUtil.getMethod(systemPropertiesClass, 
                methodName, String.class, paramType);
            return (T) ReflectUtil.invoke(method, key, def);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException 
                | IllegalArgumentException | InvocationTargetException e) {
            return def;
        }
    }
    
    /**
     * Get system property value
     * 
     * @param key System property key
     * @param def Default value
     * @return System property value or default
     */
    public static String get(final String key, final String def) {
        return invokeSystemProperty(key, def, "get", String.class);
    }
}
