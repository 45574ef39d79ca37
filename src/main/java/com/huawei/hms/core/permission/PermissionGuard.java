package com.huawei.hms.core.permission;

import com.huawei.hms.auth.api.DefaultAuthChecker;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method whose calls are checked by an AuthChecker.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PermissionGuard {
    /**
     * Parameter passed to AuthChecker.doAuth.
     *
     * @return the permission parameter
     */
    String value();

    /**
     * Checker that performs the permission check.
     *
     * @return the checker class
     */
    Class<? extends AuthChecker> authChecker() default DefaultAuthChecker.class;
}
