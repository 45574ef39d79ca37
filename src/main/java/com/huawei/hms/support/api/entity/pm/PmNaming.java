/*
 * Request name constant that routes install-package calls to their handler.
 */
package com.huawei.hms.support.api.entity.pm;

public interface PmNaming {

    String INSTALL_URI = "pm.install.package";

}
