/*
 * Points VersionUrlProvider at a local base URL through a system property, checks the
 * version-check URLs built for ids inside and outside the accepted range, and clears the property
 * in finally. It then checks that VersionManagerHolder hands out one shared instance whatever
 * context it is given.
 */
package com.huawei.hwid.vermanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.huawei.hwid.config.VersionUrlProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VersionManagersTest {
    @Test
    public void checkUrlCarriesIdsInRangeOnly() {
        Application app = RuntimeEnvironment.getApplication();
        System.setProperty(VersionUrlProvider.BASE_URL_PROPERTY, "http://127.0.0.1:8081");
        try {
            VersionProvider provider = VersionManagers.getVersionManager();
            // Id 7 is appended to the "/ver/" path, while 1000 and 0 both fall outside the range
            // and leave only the bare prefix.
            assertEquals("http://127.0.0.1:8081/ver/7", provider.getVersionCheckUrl(app, 7));
            assertEquals("http://127.0.0.1:8081/ver/", provider.getVersionCheckUrl(app, 1000));
            assertEquals("http://127.0.0.1:8081/ver/", provider.getVersionCheckUrl(app, 0));
        } finally {
            // Clearing the property keeps the override from leaking into other tests.
            System.clearProperty(VersionUrlProvider.BASE_URL_PROPERTY);
        }
        // The holder returns the same instance for the application and for a null context.
        assertSame(VersionManagerHolder.getInstance(app), VersionManagerHolder.getInstance(null));
    }
}
