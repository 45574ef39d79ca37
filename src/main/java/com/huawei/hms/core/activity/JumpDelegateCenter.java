package com.huawei.hms.core.activity;

import android.text.TextUtils;

import com.huawei.hms.log.CoreLogActivityDelegate;
import com.huawei.hms.support.log.HMSLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Set up request classes to assist in jumping to the HMS Core UI.
 *
 */
public final class JumpDelegateCenter {
    private static final String TAG = "JumpDelegateCenter";

    private static final Map<String, Class<? extends JumpActivityDelegate>> DELEGATES = new HashMap<String, Class<? extends JumpActivityDelegate>>();

    private static JumpDelegateCenter instance;

    static {
        DELEGATES.put("Startup.Jump", Startup.class);
        DELEGATES.put("com.huawei.hms.core.activity.ForegroundBus", ForegroundBus.class);
        DELEGATES.put("CoreLogActivityDelegate", CoreLogActivityDelegate.class);
        instance = new JumpDelegateCenter();
    }

    private JumpDelegateCenter() {
    }

    /**
     * Get an instance of {@link  JumpDelegateCenter}.
     *
     * @return An instance of {@link  JumpDelegateCenter}.
     */
    public static JumpDelegateCenter getInstance() {
        return instance;
    }

    /**
     * A new instance of {@link JumpActivityDelegate} is created with the requested class name.
     *
     * @param className Delegate of identification template.
     * @return A new instantiation of the incoming {@link JumpActivityDelegate}.
     */
    public final JumpActivityDelegate newJumpActivityDelegate(String className) {
        if (TextUtils.isEmpty(className)) {
            throw new IllegalArgumentException("uri must not be null or empty.");
        }

        JumpActivityDelegate result = null;
        Class<? extends JumpActivityDelegate> cls = get(className);
        if (cls == null) {
            HMSLog.e(TAG, "Failed to find 'IJumpActivityDelegate' for " + className);
            return result;
        }

        try {
            result = cls.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            HMSLog.d(TAG, "Exception when creating 'IJumpActivityDelegate' instance.", e);

            HMSLog.e(TAG, "Exception when creating 'IJumpActivityDelegate' instance, ClassName: " + cls.getName());
        }

        return result;
    }

    /**
     * Set up a template for an incoming request to implement the class.
     *
     * @param className     Delegate of identification template.
     * @param requestClass Class instance implementing class templates.
     */
    public final void register(String className, Class<? extends JumpActivityDelegate> requestClass) {
        if (TextUtils.isEmpty(className)) {
            throw new IllegalArgumentException("uri must not be null or empty.");
        }

        if (requestClass == null) {
            throw new NullPointerException("requestClass must not be null.");
        }

        put(className, requestClass);
    }

    /**
     * Set the delete call incoming request to implement the template for the class.
     *
     * @param className Delegate of identification template.
     */
    public final void unregister(String className) {
        if (TextUtils.isEmpty(className)) {
            throw new IllegalArgumentException("uri must not be null or empty.");
        }

        remove(className);
    }

    private synchronized Class<? extends JumpActivityDelegate> get(String className) {
        return DELEGATES.get(className);
    }

    private synchronized void put(String className, Class<? extends JumpActivityDelegate> requestClass) {
        if (DELEGATES.containsKey(className)) {
            throw new IllegalStateException("uri must not be existed.");
        }

        DELEGATES.put(className, requestClass);
    }

    private synchronized void remove(String className) {
        DELEGATES.remove(className);
    }
}
