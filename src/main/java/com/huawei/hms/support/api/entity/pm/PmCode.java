/*
 * Package manager result codes: top-level OK and ERROR, plus detailed StatusCode values from 7001
 * to 7004.
 */
package com.huawei.hms.support.api.entity.pm;

public interface PmCode {

    int OK = 0;

    int ERROR = 1;

    interface StatusCode {

        int NO_OS_PERMISSION = 7001;

        int INSTALL_FAILED = 7002;

        int NOT_ALLOWED_PACKAGE = 7003;

        int INVALID_PARAMS = 7004;
    }
}
