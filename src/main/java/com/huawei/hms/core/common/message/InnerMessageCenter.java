/*
 * Routes the inner auth.* JSON messages by header.uri_name to their InnerServiceEntity class.
 */
package com.huawei.hms.core.common.message;

import com.huawei.hms.support.log.HMSLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A single shared instance; the ConcurrentHashMap lets registrations and look-ups run on different
 * threads.
 */
public final class InnerMessageCenter {
    private static final InnerMessageCenter INSTANCE = new InnerMessageCenter();

    private final Map<String, Class<? extends InnerServiceEntity>> entities = new ConcurrentHashMap<>();

    private InnerMessageCenter() {
    }

    public static InnerMessageCenter getInstance() {
        return INSTANCE;
    }

    public void register(String uri, Class<? extends InnerServiceEntity> entityClass) {
        // Registering a URI a second time replaces the class stored for it earlier.
        entities.put(uri, entityClass);
    }

    /**
     * Returns null when the JSON does not parse, when there is no "header" object, or when its
     * uri_name is not registered. A missing uri_name is looked up as "". Each successful call
     * makes a fresh instance.
     */
    public InnerServiceEntity getRequestEntity(String json) {
        try {
            JSONObject header = new JSONObject(json).optJSONObject("header");
            Class<? extends InnerServiceEntity> clazz = header == null ? null : entities.get(header.optString("uri_name"));
            // newInstance needs an accessible no-argument constructor; when it fails, the
            // exception is caught below and null is returned.
            return clazz == null ? null : clazz.newInstance();
        } catch (JSONException | ReflectiveOperationException e) {
            HMSLog.e("InnerMessageCenter", "getRequestEntity failed: " + e.getMessage());
            return null;
        }
    }
}
