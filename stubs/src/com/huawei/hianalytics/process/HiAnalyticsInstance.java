/*
 * Stand-in for the analytics SDK's HiAnalyticsInstance: keeps events per type (0 = operation,
 * 1 = maintenance) and POSTs them as JSON {tag, type, appid, events:[{id, time, props}]} to the
 * type's collect URL on a background thread, on onReport(type) or once the type's threshold is
 * reached. A 2xx answer drops the sent events; otherwise they stay queued.
 */
package com.huawei.hianalytics.process;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class HiAnalyticsInstance {
    private static final String TAG = "HiAnalyticsInstance";

    private final String tag;
    private final String packageName;
    private final HiAnalyticsConfig[] configs = new HiAnalyticsConfig[2];
    /**
     * Events live only in these in-memory lists, so any not yet sent are lost when the process
     * ends; the analytics SDK keeps its event cache in app storage across restarts.
     */
    private final List<List<JSONObject>> queues = new ArrayList<>();
    private final ExecutorService uploader = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "HiAnalytics-upload");
        t.setDaemon(true);
        return t;
    });

    private HiAnalyticsInstance(String tag, Context context, HiAnalyticsConfig oper, HiAnalyticsConfig maint) {
        this.tag = tag;
        this.packageName = context == null ? "" : context.getPackageName();
        configs[0] = oper;
        configs[1] = maint;
        queues.add(new ArrayList<>());
        queues.add(new ArrayList<>());
    }

    public void onEvent(int type, String eventId, LinkedHashMap<String, String> props) {
        JSONObject values = new JSONObject();
        if (props != null) {
            for (Map.Entry<String, String> e : props.entrySet()) {
                put(values, e.getKey(), e.getValue() == null ? JSONObject.NULL : e.getValue());
            }
        }
        add(type, eventId, values);
    }

    public void onEvent(String eventId, LinkedHashMap<String, String> props) {
        onEvent(0, eventId, props);
    }

    public void onEvent(Context context, String eventId, String value) {
        add(0, eventId, value == null ? JSONObject.NULL : value);
    }

    public void onReport(int type) {
        if (type == 0 || type == 1) {
            uploader.execute(() -> upload(type));
        }
    }

    private void add(int type, String eventId, Object props) {
        if (type != 0 && type != 1) {
            Log.w(TAG, "unknown event type " + type);
            return;
        }
        JSONObject event = new JSONObject();
        put(event, "id", eventId);
        put(event, "time", System.currentTimeMillis());
        put(event, "props", props);
        int size;
        List<JSONObject> queue = queues.get(type);
        synchronized (queue) {
            queue.add(event);
            size = queue.size();
        }
        HiAnalyticsConfig config = configs[type];
        if (config != null && size >= config.threshold) {
            onReport(type);
        }
    }

    private void upload(int type) {
        HiAnalyticsConfig config = configs[type];
        List<JSONObject> queue = queues.get(type);
        List<JSONObject> batch;
        synchronized (queue) {
            batch = new ArrayList<>(queue);
        }
        if (batch.isEmpty() || config == null || config.collectUrl == null || config.collectUrl.isEmpty()) {
            return;
        }
        JSONObject body = new JSONObject();
        put(body, "tag", tag);
        put(body, "type", type);
        String appId = HiAnalyticsManager.appId;
        put(body, "appid", appId == null ? packageName : appId);
        put(body, "events", new JSONArray(batch));
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(config.collectUrl).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            if (code / 100 == 2) {
                synchronized (queue) {
                    queue.subList(0, batch.size()).clear();
                }
            } else {
                Log.w(TAG, "upload refused: " + code);
            }
        } catch (IOException e) {
            Log.w(TAG, "upload failed: " + e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void put(JSONObject obj, String key, Object value) {
        try {
            obj.put(key, value);
        } catch (JSONException e) {
            Log.w(TAG, "bad value for " + key);
        }
    }

    public static final class Builder {
        private final Context context;
        private HiAnalyticsConfig oper;
        private HiAnalyticsConfig maint;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setOperConf(HiAnalyticsConfig config) {
            oper = config;
            return this;
        }

        public Builder setMaintConf(HiAnalyticsConfig config) {
            maint = config;
            return this;
        }

        /** Returns the instance already kept under this tag, else a new one. */
        public HiAnalyticsInstance create(String tag) {
            return HiAnalyticsManager.INSTANCES.computeIfAbsent(tag,
                k -> new HiAnalyticsInstance(k, context, oper, maint));
        }

        /** Replaces any instance kept under this tag. */
        public HiAnalyticsInstance refresh(String tag) {
            HiAnalyticsInstance instance = new HiAnalyticsInstance(tag, context, oper, maint);
            HiAnalyticsManager.INSTANCES.put(tag, instance);
            return instance;
        }
    }
}
