package com.huawei.hms.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.huawei.hms.privacy.PrivacyUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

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
        return app.createDeviceProtectedStorageContext().getSharedPreferences("privacy_sp", Context.MODE_PRIVATE)
                .getInt("reboot_send_count", 0);
    }

    private void boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bootStartsStatementOncePerDay() {
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        boot();
        Intent statement = shadowOf(app).getNextStartedActivity();
        assertEquals("com.huawei.hms.StatementActivity",
                app.getPackageManager().resolveActivity(statement, 0).activityInfo.name);
        assertTrue(statement.getBooleanExtra("isFromNotice", false));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, statement.getFlags());
        assertEquals("com.huawei.hms.fwksdk.service.DummyPersistService",
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(1, rebootCount());
        assertTrue(PrivacyUtil.getIsReboot());

        boot();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, rebootCount());
    }

    @Test
    public void bootBeforeSetupIsDoneStartsNothing() {
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 0);
        boot();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, rebootCount());
    }
}
