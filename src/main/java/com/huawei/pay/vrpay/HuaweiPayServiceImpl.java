/*
 * Implements the pay call of the binder interface. It checks the calling package, turns the
 * request map into a RequestInfo by reflection, and stores it in InitCache keyed by its app pid.
 * It then returns a VRPayResult that holds a PendingIntent opening MainActivity, with that key as
 * the intent_request_appid extra. initPayEnv does nothing, and queryToBind always returns an empty
 * string.
 */
package com.huawei.pay.vrpay;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.pay.model.RequestInfo;
import com.huawei.vrpay.MainActivity;
import com.huawei.wallet.utils.log.LogC;

import java.lang.reflect.Field;
import java.security.SecureRandom;
import java.util.Map;

import app.pay.internal.InitCache;

public class HuaweiPayServiceImpl extends IHuaweiPayService.Stub {

    /**
     * This is the owning service, used here for the package manager and as the context for
     * building the intent.
     */
    private Context context;

    /**
     * construct method
     *
     * @param service Service
     */
    public HuaweiPayServiceImpl(final Service service) {
        context = service;
    }

    @Override
    public void initPayEnv() {
    }

    @Override
    public String queryToBind(final int type, final Map requestInfo) {
        return "";
    }

    @Override
    public VRPayResult pay(final Map requestInfo) {
        // getCallingUid only identifies the caller while the binder call is in progress. When
        // several packages share the uid, only the first listed name is checked.
        final String[] packageNames = context.getPackageManager()
                .getPackagesForUid(getCallingUid());
        String packageName = null;
        if (packageNames != null && packageNames.length > 0) {
            packageName = packageNames[0];
        }

        // A null package fails both equalsIgnoreCase checks, so callers without a package, like
        // any other package, get "30001" and no PendingIntent.
        if (!"com.huawei.hwid".equalsIgnoreCase(packageName) && !"com.huawei.hms".equalsIgnoreCase(packageName)) {
            final VRPayResult payResponse = new VRPayResult();
            payResponse.setReturnString("30001");

            return payResponse;
        }

        LogC.i("HuaweiPayServiceImpl", "Huawei VR Pay service Aidl connect", false);

        //获取调用方进程ID
        LogC.i("HuaweiPayServiceImpl", "transFerInfo", false);
        Binder.getCallingPid();
        VRPayResult payResponse = new VRPayResult();

        boolean isParamsNull = false;
        // A null or empty map also yields "30001" before any reflection runs.
        if (requestInfo == null || requestInfo.size() <= 0) {
            isParamsNull = true;
        }
        if (isParamsNull) {
            payResponse.setReturnString("30001");
            return payResponse;
        }
        final RequestInfo info = buildRequestInfo(requestInfo);

        final String requestId = info.getAppPid();

        // The app pid is the cache key. If it is missing or empty, the result is "30001" and
        // nothing is put in InitCache.
        if (TextUtils.isEmpty(requestId)) {
            payResponse.setReturnString("30001");
            return payResponse;
        }

        final Bundle bundle = new Bundle();
        // The request is cached before the PendingIntent is returned, so the entry already exists
        // whenever the caller fires the intent.
        InitCache.put(requestId, info);
        bundle.putString("intent_request_appid", requestId);

        final Intent intent = new Intent();
        intent.setClass(context, MainActivity.class);
        intent.setPackage(context.getPackageName());
        intent.putExtra("intent_request_appid", requestId);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        // A random request code makes each call's PendingIntent distinct. Otherwise
        // FLAG_UPDATE_CURRENT would reuse an earlier matching PendingIntent and overwrite its
        // intent_request_appid extra, because extras take no part in the match.
        final PendingIntent pendingIntent = PendingIntent
                .getActivity(context, new SecureRandom().nextInt(), intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        // "0" marks success and is the only result that carries a PendingIntent.
        payResponse.setReturnString("0");
        payResponse.setPendingIntent(pendingIntent);

        return payResponse;
    }

    /**
     * Copies map values into RequestInfo by field name. Only declared fields with a key in the map
     * and a type among the listed boxed, primitive or String types are set, and all other fields
     * keep their defaults. A failure affects only its own field. For example, an Integer value
     * sent for a String field throws IllegalArgumentException, which is logged, and the remaining
     * fields are still filled.
     */
    private static RequestInfo buildRequestInfo(final Map params) {
        final RequestInfo info = new RequestInfo();
        final Class clazz = info.getClass();
        final Field[] fields = clazz.getDeclaredFields();
        final String[] typeNames =
                {"java.lang.Integer", "java.lang.Double", "java.lang.Float", "java.lang.Long", "java.lang.Short",
                        "java.lang.Byte", "java.lang.Boolean", "java.lang.Character", "java.lang.String", "int",
                        "double", "long", "short", "byte", "boolean", "char", "float"};
        for (final Field field : fields) {
            final String propertyName = field.getName();
            if (!params.containsKey(propertyName)) {
                continue;
            }
            try {
                final boolean currentAccess = field.isAccessible();
                if (!currentAccess) {
                    field.setAccessible(true);
                }
                // The loop does not break, but a field type matches at most one name, so each
                // field is set at most once.
                for (int i = 0; i < typeNames.length; i++) {
                    final String typeName = typeNames[i];
                    if (field.getType().getName().equals(typeName)) {
                        // For primitive fields, Field.set unboxes the value, so a null or wrongly
                        // typed value throws IllegalArgumentException and lands in the matching
                        // catch.
                        field.set(info, params.get(propertyName));
                    }
                }
                if (!currentAccess) {
                    field.setAccessible(false);
                }
            } catch (final IllegalAccessException e) {
                LogC.e("HuaweiPayServiceImpl", "reflect request info illegal access", false);
            } catch (final IllegalArgumentException e) {
                LogC.e("HuaweiPayServiceImpl", "reflect request info illegal argument ", false);
            } catch (final ClassCastException e) {
                LogC.e("HuaweiPayServiceImpl", "reflect request info illegal class cast  ", false);
            } catch (final Exception e) {
                LogC.e("HuaweiPayServiceImpl", "reflect request info illegal ", false);
            }
        }
        return info;
    }
}
