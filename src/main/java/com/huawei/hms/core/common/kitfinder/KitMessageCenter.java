/*
 * A process-wide registry of KitMessageFinder objects that turns a RequestHeaderForJson into an
 * AIDL request, an activity match or a filtered intent. Finders are queried in registration order,
 * and the first successful answer wins. getKitActivityInfo caches the winning finder under the
 * header's origin API name, so that a following getFilter for that name reuses it; getFilter reads
 * the entry and then clears the whole cache. The list and map are plain collections with no
 * synchronization.
 */
package com.huawei.hms.core.common.kitfinder;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.huawei.hms.core.common.message.AIDLRequest;
import com.huawei.hms.core.common.message.AIDLResponse;
import com.huawei.hms.core.common.message.RequestHeaderForJson;
import com.huawei.hms.support.api.transport.IMessageEntity;
import com.huawei.hms.support.log.HMSLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Kit message interaction center
 *
 */
public class KitMessageCenter {

    private static final String TAG = "KitMessageCenter";

    public static final String KIT_INTENT = "kit_intent";

    public static final String KIT_ACTIVITY_INFO = "kit_activity_info";

    public static final String ERROR_CODE = "error_code";

    public static final String KEY_CALLER_PACKAGE_NAME = "kpms_key_caller_packagename";

    // For aidl
    public static final String AIDL_REQ_URI = "uri";

    public static final String AIDL_REQ_CALLING_PACKAGE_NAME = "callingPackageName";

    public static final String AIDL_REQ_APP_ID = "appId";

    public static final String AIDL_REQ_HOST_APP_ID = "hostAppId";

    public static final String AIDL_REQ_API_LEVEL = "apiLevel";

    private static final KitMessageCenter INSTANCE = new KitMessageCenter();

    /**
     * Query order equals registration order; duplicates are kept, because add does not check for
     * them.
     */
    private List<KitMessageFinder> msgFinderList = new ArrayList<KitMessageFinder>();

    private Map<String, KitMessageFinder> msgFinderCache = new HashMap<String, KitMessageFinder>();

    private KitMessageCenter() {
    }

    public static KitMessageCenter getInstance() {
        return INSTANCE;
    }

    public void register(KitMessageFinder finder) {
        if (finder == null) {
            throw new IllegalArgumentException("finder must not be null or empty.");
        }

        msgFinderList.add(finder);
    }

    public void unregister(KitMessageFinder finder) {
        if (finder == null) {
            throw new IllegalArgumentException("finder must not be null or empty.");
        }

        // List.remove drops only the first matching entry if a finder was registered twice.
        msgFinderList.remove(finder);
    }

    /**
     * Packs five header fields into a Bundle and returns the first non-null request from any
     * finder; returns null when the header is null or no finder matches.
     */
    public AIDLRequest<IMessageEntity> makeRequest(RequestHeaderForJson header, AIDLResponse response) {
        long start = System.currentTimeMillis();
        if (header == null) {
            HMSLog.e(TAG, "header is null.");
            return null;
        }

        AIDLRequest<IMessageEntity> aidlReq = null;
        Bundle bundle = new Bundle();
        bundle.putString(AIDL_REQ_URI, header.getOriginApiName());
        bundle.putString(AIDL_REQ_CALLING_PACKAGE_NAME, header.getPackageName());
        bundle.putString(AIDL_REQ_APP_ID, header.getAppID());
        bundle.putString(AIDL_REQ_HOST_APP_ID, header.getHostAppID());
        bundle.putInt(AIDL_REQ_API_LEVEL, header.getApiLevel());

        for (KitMessageFinder msgFinder : msgFinderList) {
            aidlReq = msgFinder.getKitReq(response, bundle);
            if (aidlReq != null) {
                break;
            }
        }

        HMSLog.i(TAG, "Find makeRequest uri:" + header.getOriginApiName() + " cost time: "
            + (System.currentTimeMillis() - start) + "ms");

        return aidlReq;
    }

    public List<ResolveInfo> getKitActivityInfo(RequestHeaderForJson header) {
        long start = System.currentTimeMillis();
        List<ResolveInfo> resolveInfos = new ArrayList<ResolveInfo>();
        if (header == null) {
            HMSLog.e(TAG, "header is null.");
            return resolveInfos;
        }

        // The action is the origin API name, and the caller's package goes along as an extra so
        // finders can see who is asking.
        Intent intent = new Intent(header.getOriginApiName());
        intent.putExtra(KEY_CALLER_PACKAGE_NAME, header.getPackageName());

        for (KitMessageFinder msgFinder : msgFinderList) {
            Bundle bundle = msgFinder.getKitActivityInfo(intent);
            if (getKitInfoSuccess(bundle)) {
                ResolveInfo info = new ResolveInfo();
                if (bundle == null) {
                    return Collections.emptyList();
                }
                // The winning finder must put an ActivityInfo with non-null metaData under
                // KIT_ACTIVITY_INFO; the two added metaData entries mark the match as coming from
                // a kit.
                info.activityInfo = (ActivityInfo) bundle.get(KIT_ACTIVITY_INFO);
                info.activityInfo.metaData.putString("hms_preprocessor", "");
                info.activityInfo.metaData.putBoolean("from_kit", true);
                resolveInfos.add(info);
                // The cache entry lets getFilter skip the fallback scan for the same origin API
                // name.
                msgFinderCache.put(header.getOriginApiName(), msgFinder); // 通过header.getOriginApiName()与finder关联，方便getFilter的使用
                break;
            }
        }

        HMSLog.i(TAG, "Find getKitActivityInfo uri:" + header.getOriginApiName() + " cost time: "
            + (System.currentTimeMillis() - start) + "ms");
        // The list holds zero or one entry, since the loop stops at the first success.
        return resolveInfos;
    }

    /**
     * Returns null for a null intent, a null finder bundle or a failed lookup; returns the input
     * intent unchanged for a null header or when no finder is found; otherwise returns the
     * KIT_INTENT entry.
     */
    public Intent getFilter(Intent intent, RequestHeaderForJson header) {
        long start = System.currentTimeMillis();
        if (intent == null) {
            HMSLog.e(TAG, "intent is null.");
            return null;
        }

        if (header == null) {
            HMSLog.e(TAG, "header is null.");
            return intent;
        }

        Intent aidlIntent = null;

        // The extra is written into the caller's own intent, not a copy.
        intent.putExtra(KEY_CALLER_PACKAGE_NAME, header.getPackageName());
        KitMessageFinder msgFinder = msgFinderCache.get(header.getOriginApiName());
        // The cache is cleared even on a hit, so a second getFilter for the same name falls back
        // to scanning.
        msgFinderCache.clear();
        if (msgFinder == null) {
            // 如果缓存中没有，则通过intent直接找到对应的finder
            for (KitMessageFinder finder : msgFinderList) {
                // The fallback takes the first finder whose answer succeeds, as getKitActivityInfo does.
                if (getKitInfoSuccess(finder.getKitActivityInfo(intent))) {
                    msgFinder = finder;
                    break;
                }
            }
        }

        if (msgFinder == null) {
            HMSLog.e(TAG, "Cannot find finder for URI:" + header.getOriginApiName());
            return intent;
        }

        Bundle bundle = msgFinder.getFilterIntent(intent);
        if (bundle == null) {
            return null;
        }

        if (getKitInfoSuccess(bundle)) {
            aidlIntent = (Intent) bundle.get(KIT_INTENT);
        }

        HMSLog.i(TAG, "Find getFilter uri:" + header.getOriginApiName() + " cost time: "
            + (System.currentTimeMillis() - start) + "ms");
        return aidlIntent;
    }

    private boolean getKitInfoSuccess(Bundle bundle) {
        if (bundle == null) {
            HMSLog.e(TAG, "Fail to kit info. bundle is null");
            return false;
        }

        // getInt yields 0 when the key is absent, so a bundle with no error_code still passes if
        // it holds an intent or an activity info.
        int errorCode = bundle.getInt(ERROR_CODE);
        if (errorCode != 0) {
            HMSLog.e(TAG, "Fail to kit info. error code: " + errorCode);
            return false;
        }

        if (bundle.get(KIT_INTENT) == null && bundle.get(KIT_ACTIVITY_INFO) == null) {
            HMSLog.e(TAG, "get info from kms is null");
            return false;
        }

        return true;
    }

}
