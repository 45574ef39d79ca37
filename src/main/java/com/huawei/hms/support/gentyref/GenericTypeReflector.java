/*
 * Reduces a reflective Type to the Class that best represents it, working through type variables
 * until a Class or a parameterized type's raw class is reached.
 */
package com.huawei.hms.support.gentyref;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

public final class GenericTypeReflector {

    private GenericTypeReflector() {
    }

    /**
     * List<String> gives List.class; T extends Number gives Number.class; an unbounded variable
     * becomes Object.class; arrays, wildcards and other Type kinds throw IllegalArgumentException.
     */
    public static Class<?> getType(Type type) {
        while (!(type instanceof Class<?>)) {
            if (type instanceof ParameterizedType) {
                Type rawType = ((ParameterizedType) type).getRawType();
                if (rawType instanceof Class<?>) {
                    return (Class<?>) rawType;
                }
            }

            // A parameterized type whose raw type is not a Class also reaches this check and then
            // throws.
            if (type instanceof TypeVariable<?>) {
                TypeVariable<?> typv = (TypeVariable<?>) type;

                // Resolve a type variable through its first bound
                type = typv.getBounds().length == 0 ? Object.class : typv.getBounds()[0];
            } else {
                throw new IllegalArgumentException("not supported: " + type.getClass());
            }
        }
        return (Class<?>) type;
    }

}
