/*
 * Install result that wraps InstallOutParams as its value and copies their status code and text
 * into the result Status.
 */
package com.huawei.hms.support.api.pm;

import com.huawei.hms.support.api.ResolveResult;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.api.entity.pm.InstallOutParams;

public class InstallPackageResult extends ResolveResult<InstallOutParams> {

    public InstallPackageResult() {
        super();
    }

    public InstallPackageResult(InstallOutParams outparams) {
        super(outparams);
        // With null out params no Status is set here, and the getters below would then fail on
        // getValue().
        if (outparams != null) {
            setStatus(new Status(outparams.getStatus(), outparams.getStatusText()));
        }
    }

    public String getPackageName() {
        return getValue().getPackageName();
    }

    public int getReturnCode() {
        return getValue().getReturnCode();
    }
}
