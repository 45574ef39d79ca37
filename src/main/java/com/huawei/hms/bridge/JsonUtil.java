/*
 * JSON form of entities: the @Packed String, number and boolean fields by field name.
 */
package com.huawei.hms.bridge;

import com.huawei.hms.core.aidl.annotation.Packed;
import com.huawei.hms.support.api.transport.IMessageEntity;
import com.huawei.hms.support.log.HMSLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;

public final class JsonUtil {
    private static final String TAG = "JsonUtil";

    private JsonUtil() {
    }

    public static String createJsonString(IMessageEntity entity) {
        JSONObject json = new JSONObject();
        for (Class<?> c = entity.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!field.isAnnotationPresent(Packed.class)) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(entity);
                    // Null values and any other type, such as a nested entity, a list or a
                    // Parcelable, are skipped, so that key is simply absent from the output.
                    if (value instanceof String || value instanceof Number || value instanceof Boolean) {
                        json.put(field.getName(), value);
                    }
                } catch (IllegalAccessException | JSONException e) {
                    HMSLog.e(TAG, "createJsonString failed: " + field.getName());
                }
            }
        }
        return json.toString();
    }

    public static IMessageEntity jsonToEntity(String jsonString, IMessageEntity target) {
        JSONObject json;
        try {
            // Null or empty input is read as an empty object, which leaves every field untouched.
            json = new JSONObject(jsonString == null || jsonString.isEmpty() ? "{}" : jsonString);
        } catch (JSONException e) {
            HMSLog.e(TAG, "jsonToEntity: bad JSON");
            return target;
        }
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // Fields whose names are absent from the JSON keep their current values instead of
                // being reset.
                if (!field.isAnnotationPresent(Packed.class) || !json.has(field.getName())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Class<?> type = field.getType();
                    if (type == String.class) {
                        // org.json coerces where it can, for example the number 5 read as "5" for
                        // a String field or "12" read as 12 for an int field. A value it cannot
                        // coerce throws JSONException, which is caught below for this field alone.
                        field.set(target, json.getString(field.getName()));
                    } else if (type == int.class || type == Integer.class) {
                        field.set(target, json.getInt(field.getName()));
                    } else if (type == long.class || type == Long.class) {
                        field.set(target, json.getLong(field.getName()));
                    } else if (type == boolean.class || type == Boolean.class) {
                        field.set(target, json.getBoolean(field.getName()));
                    }
                } catch (IllegalAccessException | JSONException e) {
                    HMSLog.e(TAG, "jsonToEntity failed: " + field.getName());
                }
            }
        }
        return target;
    }

    public static String getStringValue(JSONObject json, String key) {
        // A null object or a missing key gives null, so a caller can tell an absent key apart from
        // an empty string value.
        return json != null && json.has(key) ? json.optString(key) : null;
    }
}
