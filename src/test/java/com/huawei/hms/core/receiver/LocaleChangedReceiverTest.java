/*
 * Switches the JVM default locale to France, broadcasts ACTION_LOCALE_CHANGED and, once the main
 * looper has delivered it, checks that the application's resource configuration now lists France
 * first.
 */
package com.huawei.hms.core.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LocaleChangedReceiverTest {
    @Test
    public void localeChangeReachesAppResources() {
        Application app = RuntimeEnvironment.getApplication();
        Locale old = Locale.getDefault();
        try {
            Locale.setDefault(Locale.FRANCE);
            app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Locale.FRANCE, app.getResources().getConfiguration().getLocales().get(0));
        } finally {
            // Restores the default locale so later tests in the same JVM are unaffected.
            Locale.setDefault(old);
        }
    }
}
