/*
 * Calls PackageManagerReflect.installPackage with a file URI and an observer that records its two
 * arguments. It then checks the recorded answer and the name given to the code -110.
 */
package com.huawei.hms.pm.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.pm.IPackageInstallObserver;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackageManagerReflectTest {
    /** The pre-24 path: without the hidden installPackage the observer still gets an answer. */
    @Test
    public void reflectiveInstallReportsInternalError() {
        // The observer writes into this array. The package name stays null and the return code
        // lands in the second slot.
        final Object[] answer = new Object[2];
        new PackageManagerReflect(RuntimeEnvironment.getApplication()).installPackage(
                Uri.parse("file:///sdcard/a.apk"), new IPackageInstallObserver.Stub() {
                    @Override
                    public void packageInstalled(String packageName, int returnCode) {
                        answer[0] = packageName;
                        answer[1] = returnCode;
                    }
                }, 0, "com.x");
        assertNull(answer[0]);
        assertEquals(PackageManagerReflect.INSTALL_FAILED_INTERNAL_ERROR, answer[1]);
        // installStatusToString maps -110 to the name INSTALL_FAILED_INTERNAL_ERROR.
        assertEquals("INSTALL_FAILED_INTERNAL_ERROR", PackageManagerReflect.installStatusToString(-110));
    }
}
