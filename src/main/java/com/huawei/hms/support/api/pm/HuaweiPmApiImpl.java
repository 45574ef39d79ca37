/*
 * Turns installPackage arguments into packed InstallInParams and wraps them in a PendingResultImpl
 * bound to the install request name; its onComplete converts the returned InstallOutParams into an
 * InstallPackageResult.
 */
package com.huawei.hms.support.api.pm;

import android.net.Uri;

import com.huawei.hms.support.api.PendingResultImpl;
import com.huawei.hms.support.api.client.ApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.entity.pm.InstallInParams;
import com.huawei.hms.support.api.entity.pm.InstallOutParams;
import com.huawei.hms.support.api.entity.pm.PmNaming;

public class HuaweiPmApiImpl implements HuaweiPmApi {

    @Override
    public PendingResult<InstallPackageResult> installPackage(ApiClient client, String packageName, Uri packageUri, int flags) {
        InstallInParams input = new InstallInParams();
        input.setPackageName(packageName);
        input.setFlags(flags);
        // The Uri is stored as its string form; a null packageUri throws NullPointerException
        // here, before any request is built.
        input.setPackageUri(packageUri.toString());
        return getInstallPackagePendingResult(client, input);
    }

    private static PendingResult<InstallPackageResult> getInstallPackagePendingResult(ApiClient client,
                                                                                      InstallInParams param) {
        // The anonymous subclass only supplies the out-params-to-result mapping; the client,
        // request name and parameters go to PendingResultImpl.
        return new PendingResultImpl<InstallPackageResult, InstallOutParams>(client, PmNaming.INSTALL_URI, param) {
            @Override
            public final InstallPackageResult onComplete(InstallOutParams installOutParams) {
                return new InstallPackageResult(installOutParams);
            }
        };
    }
}
