/*
 * Names of core connection operations, each a string prefixed with "core.".
 */
package com.huawei.hms.support.api.entity.core;

public interface CoreNaming
{
    static final String CONNECT = "core.connect";
    static final String DISCONNECT = "core.disconnect";
    static final String CHECKCONNECT = "core.checkconnect";
    static final String FORECONNECT = "core.foreconnect";
}
