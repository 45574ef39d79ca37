/*
 * Covers the privacy notice notification, the privacy provider's is_update answers,
 * StatementActivity's agree and cancel buttons, and the analytics search provider's switch. State
 * lives in PrivacyUtil's static fields, its saved preferences, and whether WRITE_SECURE_SETTINGS
 * is granted. freshProcess clears the statics before each test so that preferences cached for one
 * test's application are not reused in the next. Results are read back through PrivacyUtil's
 * preference and setting helpers and through the providers.
 */
package com.huawei.hms.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.huawei.hms.StatementActivity;
import com.huawei.hmscore.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {
    /**
     * Gates the analytics statement in these tests: without it the analytics is_update answer is 0
     * and the search menu is not supported.
     */
    private static final String WRITE_SECURE_SETTINGS = "android.permission.WRITE_SECURE_SETTINGS";
    private static final String CLASS_NAME = "com.huawei.hms.core.oobe.StatisticsAndAnalyticsPrivacyActivity";
    private static final String CATEGORY = "com.huawei.hms.category.StatisticsAndAnalyticsPrivacy";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshProcess() {
        // PrivacyUtil keeps its preferences in static fields: one process, one app.
        ReflectionHelpers.setStaticField(PrivacyUtil.class, "sharedPreferences", null);
        ReflectionHelpers.setStaticField(PrivacyUtil.class, "editor", null);
        ReflectionHelpers.setStaticField(PrivacyUtil.class, "isReboot", false);
    }

    /**
     * Reads the int that PrivacyUtil saved under key.
     */
    private int sp(String key) {
        return PrivacyUtil.getInfoFromSp(key, app);
    }

    @Test
    public void noticeIsPostedOnceAndCounted() {
        // Constructing PrivacyNotice posts notification 72 at once and raises the saved send count
        // to 1.
        new PrivacyNotice(app);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(manager).getNotification(72);
        assertEquals("iChannelId", n.getChannelId());
        assertEquals(app.getString(R.string.privacy_notice_content), n.extras.getCharSequence(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.update_notification_icon, n.getSmallIcon().getResId());
        assertEquals(app.getString(R.string.notification_continue), n.actions[0].title);
        assertTrue((n.flags & Notification.FLAG_NO_CLEAR) != 0);
        assertTrue(shadowOf(n.contentIntent).isImmutable());
        assertEquals(1, sp(PrivacyConstant.SEND_COUNT));

        // After the notification is cancelled, a second PrivacyNotice posts nothing and the count
        // stays 1, so the notice goes out only once.
        manager.cancelAll();
        new PrivacyNotice(app);
        assertNull(shadowOf(manager).getNotification(72));
        assertEquals(1, sp(PrivacyConstant.SEND_COUNT));
    }

    @Test
    public void noticeAfterBootIsSkipped() {
        // With isReboot set, no notification is posted at all.
        ReflectionHelpers.setStaticField(PrivacyUtil.class, "isReboot", true);
        new PrivacyNotice(app);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());
    }

    /**
     * Calls a provider method and reads is_update from the returned Bundle, where 1 marks a
     * statement as new and 0 as not.
     */
    private int isUpdate(String method) {
        return app.getContentResolver()
                .call(Uri.parse("content://com.huawei.hwid.privacyprovider"), method, null, null)
                .getInt("is_update");
    }

    @Test
    public void privacyProviderTellsWhetherStatementsAreNew() {
        // Before any version is saved, the core statement is new. The analytics one is new only
        // once the permission is granted. Saving the current versions turns both to 0, and an
        // unknown method also answers 0.
        assertEquals(1, isUpdate("hms_is_update"));
        assertEquals(0, isUpdate("appanalytics_is_update"));
        shadowOf(app).grantPermissions(WRITE_SECURE_SETTINGS);
        assertEquals(1, isUpdate("appanalytics_is_update"));
        PrivacyUtil.saveInfoToSp(PrivacyConstant.coreVersionKey, PrivacyConstant.hmsPrivacyVersion, app);
        PrivacyUtil.saveInfoToSp(PrivacyConstant.analyticsVersionKey, PrivacyConstant.hmsAnalyticsVersion, app);
        assertEquals(0, isUpdate("hms_is_update"));
        assertEquals(0, isUpdate("appanalytics_is_update"));
        assertEquals(0, isUpdate("other"));
    }

    @Test
    public void statementAgreeStoresTheVersionsAndCancelStoresNothing() {
        shadowOf(app).grantPermissions(WRITE_SECURE_SETTINGS);
        // With the permission granted, the analytics box is shown. Checking it and pressing agree
        // saves both versions and sets both statement settings to 1.
        StatementActivity screen = Robolectric.buildActivity(StatementActivity.class).setup().get();
        CheckBox analytics = screen.findViewById(R.id.hms_statement_analytics);
        assertEquals(View.VISIBLE, analytics.getVisibility());
        analytics.setChecked(true);
        screen.findViewById(R.id.hms_statement_agree).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(PrivacyConstant.hmsPrivacyVersion, sp(PrivacyConstant.coreVersionKey));
        assertEquals(PrivacyConstant.hmsAnalyticsVersion, sp(PrivacyConstant.analyticsVersionKey));
        assertEquals(1, PrivacyUtil.getSetting(PrivacyConstant.HMS_SATEMENT_KEY, app));
        assertEquals(1, PrivacyUtil.getSetting(PrivacyConstant.ANALYTICS_SATEMENT_KEY, app));
        assertEquals(0, isUpdate("hms_is_update"));
        // After agreeing, isToShow for reboot answers false.
        assertFalse(PrivacyUtil.isToShow(app, "reboot"));

        // A second screen with the box unchecked and cancel pressed leaves the analytics setting
        // at 1 from the earlier agree.
        screen = Robolectric.buildActivity(StatementActivity.class).setup().get();
        ((CheckBox) screen.findViewById(R.id.hms_statement_analytics)).setChecked(false);
        screen.findViewById(R.id.hms_statement_cancel).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(1, PrivacyUtil.getSetting(PrivacyConstant.ANALYTICS_SATEMENT_KEY, app));
    }

    /**
     * The category is passed as the call's argument string.
     */
    private Bundle search(String method, String category, Bundle extras) {
        return app.getContentResolver()
                .call(Uri.parse("content://com.huawei.hwid.analyticssearchprovider"), method, category, extras);
    }

    @Test
    public void analyticsSwitchIsShownAndChanged() {
        Bundle extras = new Bundle();
        extras.putString("className", CLASS_NAME);
        // Without the permission the class is not searchable, and the menu for CATEGORY is neither
        // supported nor checked.
        assertFalse(search("checkResIsSupportToSearch", "any", extras).getBoolean("IS_SUPPORT"));
        Bundle menu = search("checkMenuIsSupportToShow", CATEGORY, null);
        assertFalse(menu.getBoolean("IS_SUPPORT"));
        assertFalse(menu.getBoolean("SWITCH_IS_CHECKED"));

        shadowOf(app).grantPermissions(WRITE_SECURE_SETTINGS);
        // Once the permission is granted, switching on succeeds and the menu reports supported and
        // checked. An empty category yields no Bundle.
        extras.putBoolean("SWITCH_IS_CHECKED", true);
        assertTrue(search("onSwitchChange", "any", extras).getBoolean("SWITCH_CHANGE_RESULT"));
        menu = search("checkMenuIsSupportToShow", CATEGORY, null);
        assertTrue(menu.getBoolean("IS_SUPPORT"));
        assertTrue(menu.getBoolean("SWITCH_IS_CHECKED"));
        assertNull(search("checkMenuIsSupportToShow", "", null));
    }
}
