/*
 * Shared static entry point exposing one HuaweiPmApi implementation instance.
 */
package com.huawei.hms.support.api.pm;

public class HuaweiPm {

    public static final HuaweiPmApi HuaweiPmApi = new HuaweiPmApiImpl();
}
