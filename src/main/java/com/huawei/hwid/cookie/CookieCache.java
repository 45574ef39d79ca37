// In-memory cache of the account server's session cookie, one per user id.
package com.huawei.hwid.cookie;

import android.content.Context;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One shared map from user id to cookie: ServiceTokenAuthRequest.onSuccess stores into it on the
 * request's worker thread, and the GetUserInfoRequest constructor reads from it, so a lookup finds
 * a cookie only after a successful sign-in in the same process.
 */
public final class CookieCache {
    private static final CookieCache INSTANCE = new CookieCache();

    private final Map<String, String> cookies = new ConcurrentHashMap<>();

    private CookieCache() {
    }

    /**
     * Every call returns the same instance, whatever context is passed.
     */
    public static CookieCache getInstance(Context context) {
        return INSTANCE;
    }

    public String getCookie(String userId) {
        // ConcurrentHashMap cannot take a null key, so a null user id is answered with null
        // instead of being looked up.
        return userId == null ? null : cookies.get(userId);
    }

    /**
     * A null cookie removes that user's entry, because the map cannot hold null values; a null
     * user id changes nothing.
     */
    public void setCookie(String userId, String cookie) {
        if (userId == null) {
            return;
        }
        if (cookie == null) {
            cookies.remove(userId);
        } else {
            cookies.put(userId, cookie);
        }
    }
}
