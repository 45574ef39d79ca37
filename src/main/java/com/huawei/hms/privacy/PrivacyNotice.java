/*
 * Posts a persistent notification that asks the user to review the privacy statement, unless the
 * reboot path has already run in this process. The constructor checks PrivacyUtil.getIsReboot and
 * PrivacyUtil.isToShow before sending. sendHMSNotice loads the strings and, on Android O and
 * later, builds a channel. It then wraps an intent to the statement activity, builds the
 * notification, and records the send count and time before posting. The three text fields are
 * static and filled only while null, so all instances share them.
 */
package com.huawei.hms.privacy;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.huawei.hms.support.log.HMSLog;
import com.huawei.hmscore.R;

public class PrivacyNotice {

    private static final String TAG = "PrivacyNotice";
    /**
     * Request code for the PendingIntent; with FLAG_UPDATE_CURRENT, a later send updates the same
     * pending intent instead of creating another.
     */
    private static final int HMS_NOTIFICATION_REQUEST_CODE = 70;

    /**
     * Filled by setManager from resources and stays null until the first send in the process.
     */
    private static String HMS_NOTICE_TITLE = null;
    private static String HMS_NOTICE_CONTENT = null;
    private static String NOTICE_CONTINUE = null;

    /**
     * Stays null when the constructor returns early on the reboot path.
     */
    private Context mContext = null;
    private NotificationManager manager;

    public PrivacyNotice(Context context) {
        // isReboot is a static flag set by PrivacyUtil.laucherStatement, so once that path has
        // started in this process, no notice is posted here.
        boolean isReboot = PrivacyUtil.getIsReboot();
        HMSLog.i(TAG, "Is reboot: " + isReboot);
        if (isReboot) {
            return;
        }
        mContext = context;
        manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // The "notice" type checks the notice counters: fewer than three sends, more than a day
        // since the last one, and an outdated stored version.
        if (PrivacyUtil.isToShow(mContext, "notice")) {
            sendHMSNotice();
        }
    }

    /**
     * Fetches the notification manager again and reads each text resource only while its field is
     * still null, so resources are read at most once per process.
     */
    private void setManager() {
        manager = (NotificationManager) mContext.getSystemService(
            Context.NOTIFICATION_SERVICE);
        if (HMS_NOTICE_TITLE == null) {
            HMS_NOTICE_TITLE = mContext.getResources().getString(
                R.string.hms_app_name);
        }
        if (HMS_NOTICE_CONTENT == null) {
            HMS_NOTICE_CONTENT = mContext.getResources().getString(
                R.string.privacy_notice_content);
        }
        if (NOTICE_CONTINUE == null) {
            NOTICE_CONTINUE = mContext.getResources().getString(
                R.string.notification_continue);
        }
    }

    /**
     * Returns Object so the NotificationChannel type is touched only on API 26 and later; callers
     * treat null as having no channel. The id "iChannelId" must match the id given to the builder
     * in getNotification.
     */
    private Object getChanel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            HMSLog.i(TAG, "HMS privacy use channel notification");
            NotificationChannel channel = new NotificationChannel("iChannelId",
                "iChannelName",
                NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.setShowBadge(true);
            // Notifications on this channel are hidden on the secure lock screen.
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            return channel;
        }
        return null;
    }

    /**
     * Targets the statement activity in another package with isFromNotice set to true, the same
     * extra that the reboot path in PrivacyUtil sends. FLAG_IMMUTABLE stops the receiver from
     * changing the intent.
     */
    private PendingIntent getPendingIntent(int requestCode) {
        ComponentName componentName = new ComponentName("com.huawei.hwid",
            "com.huawei.hms.StatementActivity");
        Intent intent = new Intent();
        intent.setComponent(componentName);
        intent.putExtra("isFromNotice", true);

        return PendingIntent.getActivity(this.mContext, requestCode, intent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Builds the notification in one of two ways. With a channel, the builder is bound to
     * "iChannelId". Without one, it uses the builder that takes no channel and sets the other
     * package's app icon as the large icon. If that package is not installed,
     * NameNotFoundException is caught and null is returned, so sendHMSNotice posts nothing.
     */
    private Notification getNotification(String title, String content, PendingIntent intent,
        Object channel) {
        Notification notification = null;

        if (channel != null) {
            notification = new NotificationCompat.Builder(mContext, "iChannelId")
                .setChannelId("iChannelId")
                .setContentText(content)
                .setSmallIcon(R.drawable.update_notification_icon)
                .setOnlyAlertOnce(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                .setContentIntent(intent)
                .addAction(0, NOTICE_CONTINUE, intent)
                .build();
        } else {
            try {
                notification = new NotificationCompat.Builder(mContext)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.update_notification_icon)
                    .setLargeIcon(((BitmapDrawable) mContext.getPackageManager()
                        .getApplicationIcon("com.huawei.hwid"))
                        .getBitmap())
                    .setContentIntent(intent)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                    .addAction(0, NOTICE_CONTINUE, intent)
                    .build();
            } catch (PackageManager.NameNotFoundException e) {
                HMSLog.e(TAG, "cannot find APP icon for large icon.");
            }
        }

        if (notification != null) {
            // FLAG_NO_CLEAR keeps the notice from being removed by the clear-all action.
            notification.flags |= Notification.FLAG_NO_CLEAR;
        }
        return notification;
    }

    /**
     * On O and later, the channel must be registered before notify or the notification is not
     * shown; the cast relies on getChanel having made the same SDK check.
     */
    private void sendNotice(Notification notification, int notificationId, Object channel) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel((NotificationChannel) channel);
        }
        manager.notify(notificationId, notification);
    }

    private void sendHMSNotice() {
        HMSLog.i(TAG, "Send HMS privacy notice notification.");
        setManager();
        Object channel = getChanel();
        Notification notification = null;
        // An IllegalStateException while building is logged and ends the send before any counter
        // is touched.
        try {
            notification = getNotification(HMS_NOTICE_TITLE, HMS_NOTICE_CONTENT,
                getPendingIntent(HMS_NOTIFICATION_REQUEST_CODE), channel);
        } catch (IllegalStateException e) {
            HMSLog.w(TAG, "Illegal State: " + e.getMessage());
            return;
        }
        if (notification == null) {
            return;
        }
        // Count and time are written before posting, and isToShow reads them on the next check;
        // for example, a count of 2 becomes 3, and the next check then fails the sendCount < 3
        // test.
        int sendCount = PrivacyUtil.getInfoFromSp(PrivacyConstant.SEND_COUNT, mContext);
        PrivacyUtil.saveInfoToSp(PrivacyConstant.SEND_COUNT, sendCount + 1, mContext);
        PrivacyUtil.writeTime(mContext);
        // The fixed id means a repeat send replaces the earlier notification rather than adding a
        // second one.
        sendNotice(notification, PrivacyUtil.HMS_NOTIFICATION_ID, channel);
        HMSLog.i(TAG, "Send privacy notification finished.");
    }
}
