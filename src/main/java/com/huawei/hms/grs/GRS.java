/*
 * GRS look-up of a service address: hands on to GrsUrlFetcher, the one route through the GRS SDK.
 */
package com.huawei.hms.grs;

import com.huawei.hms.context.AppContext;
import com.huawei.tracking.GrsUrlFetcher;

public final class GRS {

    private GRS() {
    }

    public interface GRSApi {
        String syncQueryGRS(String country, String service, String key);
    }

    public static final GRSApi GRSApi = new GRSApi() {
        @Override
        public String syncQueryGRS(String country, String service, String key) {
            return new GrsUrlFetcher().getGrsUrl(AppContext.getCoreBaseContext(), country, service, key);
        }
    };
}
