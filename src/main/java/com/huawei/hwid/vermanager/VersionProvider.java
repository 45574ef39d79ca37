/*
 * Base for version providers: subclasses supply check and download URLs, title, info text and the
 * RestClient, while the package-visible fields hold version data that starts as empty strings.
 * formatWithVersion fetches the product's URL template and fills its placeholder with the product
 * id.
 */
package com.huawei.hwid.vermanager;

import android.content.Context;

import com.huawei.hms.framework.network.restclient.RestClient;
import com.huawei.hwid.core.util.StringUtil;
import com.huawei.hwid.config.VersionUrlProvider;

public abstract class VersionProvider {
    String versionUrl = "";
    String versionPath = "";
    String versionCode = "";
    String versionName = "";
    String versionTag = "";
    String versionDesc = "";

    public abstract String getVersionCheckUrl(Context context, int productId);

    public abstract String getVersionDownloadUrl(Context context, int productId);

    public abstract String getVersionTitle(Context context);

    public abstract String getVersionInfo(Context context, int productId);

    public abstract RestClient createRestClient(Context context, String url, int timeout, int readTimeout);

    public abstract String getVersionUrl();

    public String formatWithVersion(Context context, int productId) {
        String url = VersionUrlProvider.getInstance().getUrlTemplate(context, productId);
        String versionStr = "";
        // Only ids from 1 to 999 are used: productId 42 gives "42", while 0 or 1000 leave the
        // string empty.
        if (productId > 0 && productId <= 999) {
            versionStr = String.valueOf(productId);
        }
        // Replaces the {0} placeholder with the id, or with an empty string when it is out of range
        return StringUtil.replacePlaceholders(url, new String[]{"\\{0\\}", versionStr});
    }
}
