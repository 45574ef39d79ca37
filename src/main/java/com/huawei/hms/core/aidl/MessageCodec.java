/*
 * Puts the @Packed fields of an entity (and of its superclasses) into a Bundle under their field
 * names and reads them back: nested entities become nested Bundles, lists of entities lists of
 * Bundles.
 */
package com.huawei.hms.core.aidl;

import android.os.Bundle;
import android.os.Parcelable;

import com.huawei.hms.core.aidl.annotation.Packed;
import com.huawei.hms.support.api.transport.IMessageEntity;
import com.huawei.hms.support.log.HMSLog;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MessageCodec {
    private static final String TAG = "MessageCodec";

    public Bundle encode(IMessageEntity entity, Bundle bundle) {
        if (entity == null || bundle == null) {
            // With no entity or no Bundle there is nothing to write, and the given Bundle,
            // possibly null, is returned as is.
            return bundle;
        }
        for (Class<?> c = entity.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!field.isAnnotationPresent(Packed.class) || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    put(bundle, field.getName(), field.get(entity));
                } catch (IllegalAccessException e) {
                    HMSLog.e(TAG, "encode failed: " + field.getName());
                }
            }
        }
        return bundle;
    }

    private void put(Bundle bundle, String name, Object value) {
        // Null fields are left out, so their keys are absent on decode and the target keeps its
        // own value.
        if (value == null) {
            return;
        }
        // Order matters: the entity check comes before Parcelable and Serializable, so an entity
        // that also implements one of them is still written as a nested Bundle. A value of any
        // unlisted type that is not Serializable is dropped without a log.
        if (value instanceof String) {
            bundle.putString(name, (String) value);
        } else if (value instanceof Integer) {
            bundle.putInt(name, (Integer) value);
        } else if (value instanceof Long) {
            bundle.putLong(name, (Long) value);
        } else if (value instanceof Boolean) {
            bundle.putBoolean(name, (Boolean) value);
        } else if (value instanceof Float) {
            bundle.putFloat(name, (Float) value);
        } else if (value instanceof Double) {
            bundle.putDouble(name, (Double) value);
        } else if (value instanceof IMessageEntity) {
            bundle.putBundle(name, encode((IMessageEntity) value, new Bundle()));
        } else if (value instanceof Parcelable) {
            bundle.putParcelable(name, (Parcelable) value);
        } else if (value instanceof List) {
            // Items that are entities become Bundles and other items go in unchanged. The copy is
            // an ArrayList so that it can be stored as Serializable.
            ArrayList<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(item instanceof IMessageEntity ? encode((IMessageEntity) item, new Bundle()) : item);
            }
            bundle.putSerializable(name, list);
        } else if (value instanceof Serializable) {
            bundle.putSerializable(name, (Serializable) value);
        }
    }

    public IMessageEntity decode(Bundle bundle, IMessageEntity entity) {
        if (bundle == null || entity == null) {
            return entity;
        }
        // Giving the Bundle the entity's class loader lets it unparcel values whose classes come
        // from that loader.
        bundle.setClassLoader(entity.getClass().getClassLoader());
        for (Class<?> c = entity.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!field.isAnnotationPresent(Packed.class) || Modifier.isStatic(field.getModifiers())
                    || !bundle.containsKey(field.getName())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    // Each value goes through read so that nested entities are rebuilt, and
                    // anything else is set as stored. A type mismatch throws
                    // IllegalArgumentException, which is caught below for this field alone.
                    field.set(entity, read(bundle.get(field.getName()), field.getType(), field.getGenericType()));
                } catch (ReflectiveOperationException | RuntimeException e) {
                    HMSLog.e(TAG, "decode failed: " + field.getName() + ", " + e);
                }
            }
        }
        return entity;
    }

    private Object read(Object value, Class<?> type, Type genericType) throws ReflectiveOperationException {
        if (value instanceof Bundle && IMessageEntity.class.isAssignableFrom(type)) {
            // A nested Bundle becomes a new instance of the field's declared type. That type needs
            // an accessible no-argument constructor, otherwise the reflective call throws and this
            // field is skipped.
            return decode((Bundle) value, (IMessageEntity) type.getDeclaredConstructor().newInstance());
        }
        if (value instanceof List && genericType instanceof ParameterizedType) {
            // The element type comes from the field's generic declaration. For example,
            // List<StatusInfo> gives StatusInfo, so each Bundle in the list becomes a StatusInfo.
            // A raw List or List<?> keeps its Bundles.
            Type arg = ((ParameterizedType) genericType).getActualTypeArguments()[0];
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                if (item instanceof Bundle && arg instanceof Class && IMessageEntity.class.isAssignableFrom((Class<?>) arg)) {
                    item = decode((Bundle) item, (IMessageEntity) ((Class<?>) arg).getDeclaredConstructor().newInstance());
                }
                list.add(item);
            }
            return list;
        }
        // Everything else, including a list held in a raw List field, is returned as stored.
        return value;
    }
}
