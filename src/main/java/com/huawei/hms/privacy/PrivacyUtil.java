/*
 * Decides when to prompt the user about the privacy statement and keeps the counters behind that
 * decision. laucherStatement sets the static isReboot flag. After checks on region, setup state,
 * the send limits, work profile and an asset config, it posts a task that bumps the reboot counter
 * and starts the statement activity. isToShow, used both there and by PrivacyNotice, combines a
 * limit of fewer than three sends and a one-day gap with a comparison of stored statement versions
 * against PrivacyConstant. All counters and times live in the "privacy_sp" file, in
 * device-protected storage on N and later.
 */
package com.huawei.hms.privacy;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Process;
import android.os.UserManager;
import android.provider.Settings;

import com.huawei.android.content.pm.UserInfoEx;
import com.huawei.android.os.UserHandleEx;
import com.huawei.android.os.UserManagerEx;
import com.huawei.hms.support.log.HMSLog;
import com.huawei.hms.utils.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import app.pay.internal.LocaleUtil;

public class PrivacyUtil {

    public static final int HMS_NOTIFICATION_ID = 72;
    private static final String TAG = "PrivacyUtil";
    private static final String SETUP_WIZARD_PACKAGE = "com.google.android.setupwizard";
    private static final String OOBE_MAIN_PACKAGE = "com.huawei.hwstartupguide";

    /**
     * One preferences object and one editor, created by the writer methods from the first context
     * passed and reused afterwards; the reader methods open the file fresh on each call.
     */
    private static SharedPreferences sharedPreferences = null;
    private static SharedPreferences.Editor editor = null;
    /**
     * Set by laucherStatement and never cleared, so a PrivacyNotice created later in the same
     * process posts nothing.
     */
    private static boolean isReboot = false;

    public static boolean getIsReboot() {
        return isReboot;
    }

    /**
     * Must be called on a thread that has a Looper, because new Handler() binds to the current
     * thread's looper and throws when there is none; the runnable later runs on that thread.
     */
    public static void laucherStatement(final Context context) {
        // Set before any check, so the notice path is suppressed for this process even when no
        // activity ends up being started.
        isReboot = true;
        boolean chinaRom = false;
        String regionCode = LocaleUtil.getRegionCode();
        // A "CN" region, in any letter case, skips the statement entirely.
        if ("CN".equalsIgnoreCase(regionCode)) {
            chinaRom = true;
        }
        boolean isManagedProfile = isManagedProfile(context);
        boolean ignorePrivacy = ignorePrivacy(context);
        boolean isOOBE = isOOBENotCompleted(context);
        HMSLog.i(TAG, "Is china rom: " + chinaRom);
        HMSLog.i(TAG, "Is managed profile: " + isManagedProfile + " Ignore privacy: " + ignorePrivacy);
        HMSLog.i(TAG, "Is OTA or OOBE not completed: " + isOOBE);
        // All five conditions must hold: the region is not CN, setup is finished, the reboot
        // limits in isToShow pass, the user is not a managed profile, and the asset config does
        // not ask to ignore privacy.
        if (!chinaRom && !isOOBE && isToShow(context, "reboot") && !isManagedProfile && !ignorePrivacy) {
            final Handler handler = new Handler();

            Runnable launcherStatementRunnable = new Runnable() {
                @Override
                public void run() {
                    HMSLog.i(TAG, "Begin start activity.");
                    // Counter and time are written before startActivity, so a launch that fails
                    // with ActivityNotFoundException still counts toward the limit of three.
                    int rebootSendCount = PrivacyUtil.getInfoFromSp(PrivacyConstant.REBOOT_SEND_COUNT, context);
                    PrivacyUtil.saveInfoToSp(PrivacyConstant.REBOOT_SEND_COUNT, rebootSendCount + 1, context);
                    PrivacyUtil.writeRebootTime(context);
                    Intent intent = new Intent();
                    try {
                        ComponentName componentName = new ComponentName("com.huawei.hwid",
                                "com.huawei.hms.StatementActivity");
                        intent.setComponent(componentName);
                        intent.putExtra("isFromNotice", true);
                        // NEW_TASK is required when starting from a non-activity context, and
                        // CLEAR_TASK starts the activity in a fresh task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        HMSLog.e(TAG, "Statement activity not found.");
                    }
                }
            };

            handler.post(launcherStatementRunnable);
        }
    }

    /**
     * True when the stored version is strictly below the target, and any type other than "privacy"
     * uses the analytics target. For example, a stored 0 (never written) gives true, while a
     * stored value equal to the target gives false.
     */
    public static boolean isCurrentVersionSmallNewest(int version, String type) {
        if (type.equals("privacy")) {
            return version < PrivacyConstant.hmsPrivacyVersion;
        } else {
            return version < PrivacyConstant.hmsAnalyticsVersion;
        }
    }

    /**
     * Both limits must hold. For example, a count of 2 with the last send 25 hours ago passes, but
     * a count of 3, or a send 23 hours ago, fails. A stored time of 0, meaning never sent, counts
     * as long ago.
     */
    private static boolean isCurrentFrequencyAvailable(int sendCount, long lastTime) {
        return (sendCount < 3
                && isTimeToSend(lastTime, System.currentTimeMillis()));
    }

    /**
     * Calls vendor user APIs that may be absent from the device; NoClassDefFoundError or any other
     * exception leaves the result false, so the user is treated as not being in a managed profile.
     */
    private static boolean isManagedProfile(Context context) {
        boolean result = false;

        try {
            UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
            UserInfoEx userInfo = UserManagerEx
                .getUserInfoEx(userManager, UserHandleEx.getUserId(Process.myUid()));
            if (userInfo != null) {
                result = userInfo.isManagedProfile();
            }
        } catch (NoClassDefFoundError e) {
            HMSLog.e(TAG, "No Class def found error.");
        } catch (Exception e) {
            HMSLog.e(TAG, "Can not use Huawei SDK.");
        }
        return result;
    }

    /**
     * Reads boot_ignore_privacy from the bundled config/rom.properties asset. Only the exact
     * string "true" ignores privacy; a missing key gives false, and an unreadable file also
     * returns false.
     */
    private static boolean ignorePrivacy(Context context) {
        Properties properties = new Properties();
        InputStream in = null;
        String value;
        try {
            in = context.getAssets().open("config/rom.properties");
            properties.load(in);
            value = properties.getProperty("boot_ignore_privacy");
        } catch (IOException e) {
            HMSLog.w(TAG, "Can not read rom.properties.");
            return false;
        } finally {
            IOUtils.closeQuietly(in);
        }
        return "true".equals(value);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static boolean isOOBENotCompleted(Context context) {
        return !isDeviceProvisioned(context) || isOOBEActivityEnabled(context)
            || isSetupWizardEnabled(context);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static boolean isDeviceProvisioned(Context context) {
        // A missing setting reads as 0 and so counts as not provisioned.
        return globalGetInt(context.getContentResolver(),
            Settings.Global.DEVICE_PROVISIONED, 0) == 1;
    }

    private static boolean isOOBEActivityEnabled(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_HOME)
            .addCategory(Intent.CATEGORY_DEFAULT)
            .setPackage(OOBE_MAIN_PACKAGE);
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
        return (list != null) && (list.size() > 0);
    }

    private static boolean isSetupWizardEnabled(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_HOME)
            .addCategory(Intent.CATEGORY_DEFAULT)
            .setPackage(SETUP_WIZARD_PACKAGE);
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
        return (list != null) && (list.size() > 0);
    }

    /**
     * Synchronized on the class lock; Settings.Global.getInt returns def when the name is absent.
     */
    private static synchronized int globalGetInt(ContentResolver cr, String name, int def) {
        return android.provider.Settings.Global.getInt(cr, name, def);
    }

    /**
     * The type "notice" uses SEND_COUNT and LAST_NOTICE_TIME, and any other value uses the reboot
     * counterparts. Frequency is checked first. After that, with WRITE_SECURE_SETTINGS either an
     * outdated privacy version or an outdated analytics version is enough; without it, only the
     * privacy version counts.
     */
    public static boolean isToShow(Context context, String type) {
        int statementValueHms = getSetting(PrivacyConstant.HMS_SATEMENT_KEY, context);
        int statementValueAnalytics = getSetting(PrivacyConstant.ANALYTICS_SATEMENT_KEY, context);

        int privacyVersion = getInfoFromSp(PrivacyConstant.coreVersionKey, context);
        int analyticsVersion = getInfoFromSp(PrivacyConstant.analyticsVersionKey, context);
        int sendCount;
        long time;
        if (type.equals("notice")) {
            sendCount = getInfoFromSp(PrivacyConstant.SEND_COUNT, context);
            time = getTimeFromSp(context);
        } else {
            sendCount = getInfoFromSp(PrivacyConstant.REBOOT_SEND_COUNT, context);
            time = getRebootTimeFromSp(context);
        }
        boolean hasPermission = hasPermission(context);
        HMSLog.i(TAG, "Permission: " + hasPermission);
        HMSLog.i(TAG, "setting: " + PrivacyConstant.HMS_SATEMENT_KEY + " value: " + statementValueHms);
        HMSLog.i(TAG, "setting: " + PrivacyConstant.ANALYTICS_SATEMENT_KEY + " value: " + statementValueAnalytics);
        HMSLog.i(TAG, "Sp key: " + PrivacyConstant.coreVersionKey + " version: " + privacyVersion);
        HMSLog.i(TAG, "Sp key: " + PrivacyConstant.analyticsVersionKey + " version: " + analyticsVersion);
        HMSLog.i(TAG, "Send count: " + sendCount);
        HMSLog.i(TAG, "Time diff: " + (System.currentTimeMillis() - time));

        if (!isCurrentFrequencyAvailable(sendCount, time)) {
            return false;
        }

        if (hasPermission) {
            boolean isPrivacyToShow = isCurrentVersionSmallNewest(privacyVersion, "privacy");

            HMSLog.i(TAG, "isPrivacyToShow: " + isPrivacyToShow);

            boolean isAnalyticsToShow = isCurrentVersionSmallNewest(analyticsVersion, "analytics");

            HMSLog.i(TAG, "isAnalyticsToShow: " + isAnalyticsToShow);

            return (isPrivacyToShow || isAnalyticsToShow);
        } else {
            boolean isToShow = isCurrentVersionSmallNewest(privacyVersion, "privacy");

            HMSLog.i(TAG, "isToShow: " + isToShow);

            return isToShow;
        }

    }

    /**
     * Reads an int from Settings.Secure, returning 2 when the key is absent and 0 when the read
     * throws SecurityException.
     */
    public static int getSetting(String key, Context context) {
        int value;
        try {
            value = Settings.Secure.getInt(context.getContentResolver(), key,
                    PrivacyConstant.SETTINGS_DEFAULT_VALUE);
        } catch (SecurityException e) {
            HMSLog.e(TAG, "The application denied to get setting: " + key);
            value = 0;
        }
        return value;
    }

    /**
     * Every read and write in this class goes through this method, so all of them use the same
     * file in device-protected storage on N and later.
     */
    private static Context getProtectedContext(Context context) {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ?
                context.createDeviceProtectedStorageContext() : context;
    }

    /**
     * commit writes synchronously, so the value is on disk before the caller continues, and a
     * following getInfoFromSp sees it.
     */
    public static void saveInfoToSp(String key, int value, Context context) {
        context = getProtectedContext(context);
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(PrivacyConstant.spName,
                Context.MODE_PRIVATE);
        }
        if (editor == null) {
            editor = sharedPreferences.edit();
        }
        editor.putInt(key, value);
        editor.commit();
    }

    public static int getInfoFromSp(String key, Context context) {
        context = getProtectedContext(context);
        // Missing keys read as 0.
        return context.getSharedPreferences(PrivacyConstant.spName,
            Context.MODE_PRIVATE).getInt(key, 0);
    }

    public static boolean hasPermission(Context context) {
        String permission = "android.permission.WRITE_SECURE_SETTINGS";

        // Checks this process's own pid and uid against the permission.
        int res = context.checkPermission(permission, Process.myPid(), Process.myUid());
        HMSLog.i(TAG, "app write security setting: " + res);
        return res == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Save current time as last notice time.
     *
     * @param context context
     */
    public static void writeTime(Context context) {
        long noticeTime = System.currentTimeMillis();
        context = getProtectedContext(context);
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(PrivacyConstant.spName,
                Context.MODE_PRIVATE);
        }
        if (editor == null) {
            editor = sharedPreferences.edit();
        }
        // Read back by getTimeFromSp for the notice frequency check.
        editor.putLong(PrivacyConstant.LAST_NOTICE_TIME, noticeTime);
        editor.commit();
    }

    public static long getTimeFromSp(Context context) {
        context = getProtectedContext(context);
        return context.getSharedPreferences(PrivacyConstant.spName,
            Context.MODE_PRIVATE).getLong(PrivacyConstant.LAST_NOTICE_TIME, 0);
    }

    /**
     * Returns 0 when no reboot launch has been recorded.
     */
    public static long getRebootTimeFromSp(Context context) {
        context = getProtectedContext(context);
        return context.getSharedPreferences(PrivacyConstant.spName,
                Context.MODE_PRIVATE).getLong(PrivacyConstant.LAST_REBOOT_SEND_TIME, 0);
    }

    public static void writeRebootTime(Context context) {
        long noticeTime = System.currentTimeMillis();
        context = getProtectedContext(context);
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(PrivacyConstant.spName,
                    Context.MODE_PRIVATE);
        }
        if (editor == null) {
            editor = sharedPreferences.edit();
        }
        // Read back by getRebootTimeFromSp for the reboot frequency check.
        editor.putLong(PrivacyConstant.LAST_REBOOT_SEND_TIME, noticeTime);
        editor.commit();
    }

    /**
     * Is time to send.
     *
     * @param last last send time
     * @param now  current time
     * @return is time to send
     */
    public static boolean isTimeToSend(long last, long now) {
        // Strictly greater than one day: a difference of exactly 86,400,000 ms returns false, and
        // one more ms returns true. If now is earlier than last, diff is negative and the result
        // is false.
        long diff = now - last;
        return diff > PrivacyConstant.ONE_DAY;
    }
}
