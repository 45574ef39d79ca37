package com.huawei.hms.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.huawei.hms.context.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: Robolectric boots the application from the manifest; this prints what came up.
 * README: mvn -q test -Dtest=StartTest
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void appBootsFromManifest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof CoreApplication);
        assertNotNull(AppContext.getCoreBaseContext());
        System.out.println("started " + app.getClass().getName() + " in package " + app.getPackageName());
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES | PackageManager.GET_RECEIVERS
                        | PackageManager.GET_PROVIDERS);
        print("activity", info.activities);
        print("service", info.services);
        print("receiver", info.receivers);
        print("provider", info.providers);
    }

    private static void print(String kind, ComponentInfo[] components) {
        if (components != null) {
            for (ComponentInfo component : components) {
                System.out.println(kind + " " + component.name);
            }
        }
    }
}
