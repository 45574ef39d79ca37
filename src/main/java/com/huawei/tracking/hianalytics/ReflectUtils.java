/*
 * Thin wrappers over Java reflection that load classes, find public methods and invoke them.
 */
package com.huawei.tracking.hianalytics;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtils {

    public static Class<?> forName(String clazz) throws ClassNotFoundException {
        return Class.forName(clazz);
    }

    /**
     * Each parameter may be a Class, used as is, or a class name String, loaded with forName; the
     * resulting types must match a public method of clazz.
     */
    public static Method getMethod(Class<?> clazz,String methodName,Object...params)throws ClassNotFoundException,NoSuchMethodException {
        Class<?>[] cls=new Class[params.length];
        for (int i = 0; i < params.length; i++) {
            Object param = params[i];
            if(param instanceof Class<?>){
                cls[i]=(Class<?>) param;
            }else if (param instanceof String) {
                cls[i] = forName((String) param);
            }
        }
        return clazz.getMethod(methodName, cls);
    }
    /**
     * Pass null as object when the method is static.
     */
    public static Object invokeMethod( Method method, Object object, Object... params) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        return method.invoke(object, params);
    }
}
