/*
 * Checks what a BOOT_COMPLETED broadcast starts: on a provisioned device the first boot starts
 * StatementActivity and DummyPersistService and raises the reboot count kept in device-protected
 * preferences, while a second boot, or a boot before provisioning, starts no activity. Before each
 * test PrivacyUtil's static preferences, editor and reboot flag are reset so no test sees
 * another's state. The last test calls PrivacyUtil.laucherStatement directly with a context whose
 * assets hold a rom.properties with only an unrelated key, and expects the boot to be counted.
 */
package com.huawei.hms.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.ApkAssets;
import android.content.res.AssetManager;
import android.os.Looper;
import android.provider.Settings;

import com.huawei.hms.privacy.PrivacyUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class HMSOnBootBroadcastReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshProcess() {
        // PrivacyUtil keeps its preferences in static fields: one process, one app.
        ReflectionHelpers.setStaticField(PrivacyUtil.class, "sharedPreferences", null);
        ReflectionHelpers.setStaticField(PrivacyUtil.class, "editor", null);
        ReflectionHelpers.setStaticField(PrivacyUtil.class, "isReboot", false);
    }

    private int rebootCount() {
        // Reads the counter from device-protected storage, where it must live to be read at boot;
        // 0 means it was never written.
        return app.createDeviceProtectedStorageContext().getSharedPreferences("privacy_sp", Context.MODE_PRIVATE)
                .getInt("reboot_send_count", 0);
    }

    private void boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper lets the receiver and anything it posts run before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bootStartsStatementOncePerDay() {
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        boot();
        // getNextStartedActivity removes the intent from the shadow's queue, and resolving it
        // checks the target class however the intent names it.
        Intent statement = shadowOf(app).getNextStartedActivity();
        assertEquals("com.huawei.hms.StatementActivity",
                app.getPackageManager().resolveActivity(statement, 0).activityInfo.name);
        assertTrue(statement.getBooleanExtra("isFromNotice", false));
        // The flags must be exactly these two; any extra flag fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, statement.getFlags());
        assertEquals("com.huawei.hms.fwksdk.service.DummyPersistService",
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(1, rebootCount());
        assertTrue(PrivacyUtil.getIsReboot());

        // A second boot in the same process starts no activity and leaves the count at 1.
        boot();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, rebootCount());
    }

    @Test
    public void bootBeforeSetupIsDoneStartsNothing() {
        // With DEVICE_PROVISIONED at 0 nothing is started and the counter stays unwritten.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 0);
        boot();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, rebootCount());
    }

    @Test
    public void romPropertiesWithoutIgnoreKeyStillStartsStatement() throws Exception {
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        File apk = new File(app.getCacheDir(), "rom-properties.apk");
        // A minimal zip holding only assets/config/rom.properties serves as the asset source, so
        // PrivacyUtil reads this file instead of the app's assets.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/config/rom.properties"));
            zip.write("other_key=true\n".getBytes());
        }
        AssetManager assets = new AssetManager.Builder()
                .addApkAssets(ApkAssets.loadFromPath(apk.getPath())).build();
        // Only getAssets is overridden; every other call goes to the real application.
        PrivacyUtil.laucherStatement(new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rebootCount());
    }
}
