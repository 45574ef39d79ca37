/*
 * Marks an entity field that MessageCodec carries over the binder (by field name).
 */
package com.huawei.hms.core.aidl.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Packed {
}
