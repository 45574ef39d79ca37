package com.huawei.hms.framework.network.restclient.annotate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Indicates a path an be substituted for a variable in a {@link PUT}, {@link DELETE} or {@link GET} endpoint
 */
@Target({ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface Path {
    /**
     * Path placeholder
     *
     * @return String the path's alias
     */
    String value();
}
