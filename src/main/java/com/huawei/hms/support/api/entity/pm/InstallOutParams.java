// Packed answer of an install request: status code and text, package name and installer return code.
package com.huawei.hms.support.api.entity.pm;

import com.huawei.hms.core.aidl.annotation.Packed;
import com.huawei.hms.support.api.transport.IMessageEntity;

/**
 * Packed answer entity that can serve as the T of a PendingResultImpl, as in
 * PendingResultImpl<InstallPackageResult, InstallOutParams>; all four fields start at 0 or null.
 */
public class InstallOutParams implements IMessageEntity {
    @Packed
    private int status;

    @Packed
    private String statusText;

    @Packed
    private String packageName;

    /**
     * Installer return code, kept apart from status, which is this answer's own status code.
     */
    @Packed
    private int returnCode;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    @Override
    public String toString() {
        // Prints all four fields, so it can be logged whole when an install answer is checked.
        return "{ status: " + status + ", statusText: " + statusText + ", packageName: " + packageName
                + ", returnCode: " + returnCode + " }";
    }
}
