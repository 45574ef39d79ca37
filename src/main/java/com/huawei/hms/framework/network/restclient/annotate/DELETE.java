package com.huawei.hms.framework.network.restclient.annotate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Indicates the type of request is delete
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface DELETE {
    /**
     * Delete request's url
     *
     * @return String the delete realTimeurl, the http request url is http://baseUrl+value.
     */
    String value() default "";
}
