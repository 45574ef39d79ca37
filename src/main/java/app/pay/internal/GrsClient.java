/*
 * The pay part's GRS client: hands on to com.huawei.tracking.GrsUrlFetcher (ROOT key), with the
 * signed-in account's service country.
 */
package app.pay.internal;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.tracking.GrsUrlFetcher;
import com.huawei.wallet.logic.account.AccountManager;

public final class GrsClient {
    /**
     * One shared client whose fetcher is created lazily by init.
     */
    public static final GrsClient manager = new GrsClient();

    private GrsUrlFetcher fetcher;

    /**
     * Synchronized so that concurrent first calls create only one fetcher.
     */
    public synchronized void init() {
        if (fetcher == null) {
            fetcher = new GrsUrlFetcher();
        }
    }

    /**
     * False for a null context or request or an empty serviceName; GrsQueryTask.run reads
     * request.serviceName without checking any of these.
     */
    public static boolean checkRequest(Context context, GrsRequest request) {
        return context != null && request != null && !TextUtils.isEmpty(request.serviceName);
    }

    /** Blocking look-up (not on the main thread); "" when there is no route. */
    public static String query(Context context, String serviceName) {
        // Every query ensures the fetcher exists, so callers need not call init first.
        manager.init();
        // The signed-in account's service country picks the route, and the key handed on is always
        // ROOT.
        String country = AccountManager.getInstance().getAccountInfo().getServiceCountryCode();
        return manager.fetcher.getGrsUrl(context, country, serviceName, "ROOT");
    }

    public static class GrsQueryTask implements Runnable {
        private final Context context;
        private final GrsRequest request;
        private final GrsCallback callback;

        public GrsQueryTask(Context context, GrsRequest request, GrsCallback callback) {
            this.context = context;
            this.request = request;
            this.callback = callback;
        }

        @Override
        public void run() {
            String url = query(context, request.serviceName);
            // A null or empty address is reported as error "-1"; any other address is wrapped in a
            // GrsResult.
            if (TextUtils.isEmpty(url)) {
                callback.onGrsError("-1");
                return;
            }
            GrsResult result = new GrsResult();
            result.url = url;
            callback.onGrsResult(result);
        }
    }
}
