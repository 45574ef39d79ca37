/*
 * Packed input for a package install request, holding a package URI string, a package name and
 * integer flags; isValid gates requests that lack either string.
 */
package com.huawei.hms.support.api.entity.pm;

import android.text.TextUtils;

import com.huawei.hms.core.aidl.annotation.Packed;
import com.huawei.hms.support.api.transport.IMessageEntity;

public class InstallInParams implements IMessageEntity {

    @Packed
    private String packageUri;

    @Packed
    private String packageName;

    @Packed
    private int flags;

    public String getPackageUri() {
        return packageUri;
    }

    public void setPackageUri(String packageUri) {
        this.packageUri = packageUri;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * Null and "" both fail; flags are never checked, so 0 is accepted.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(packageUri) && !TextUtils.isEmpty(packageName);
    }

    /**
     * Renders as "{ packageName: x, packageUri: y, flags: 0 }", with null fields printed as
     * "null".
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder()
                .append("{ packageName: ").append(packageName)
                .append(", packageUri: ").append(packageUri)
                .append(", flags: ").append(flags).append(" }");
        return builder.toString();
    }
}
