/*
 * Package manager API contract: installPackage sends a request through a client and returns a
 * pending result.
 */
package com.huawei.hms.support.api.pm;

import android.net.Uri;

import com.huawei.hms.support.api.client.ApiClient;
import com.huawei.hms.support.api.client.PendingResult;

public interface HuaweiPmApi {

    PendingResult<InstallPackageResult> installPackage(ApiClient client, String packageName, Uri packageUri, int flags);
}
