/*
 * Covers the VR version-check screen and LibUpdateClient. The screen tests put a USB device into
 * the shadow UsbManager before open() launches HVRVersionCheckActivity through its action. The
 * device's product name selects the layout: with no name the phone images stay unrotated, and with
 * "VR CV10" they rotate and the vr3 image is shown. The update tests install a fake service
 * package whose apk is a zip holding a four-byte classes.dex. They then compare runUpdate with and
 * without FLAG_SYSTEM: whether a screen starts, whether the dex is unpacked into SdkLibs, and
 * which library path is reported.
 */
package com.huawei.hvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class HvrTest {
    /**
     * The version-check screen must be reachable through this action within the app's own package.
     */
    private static final String ACTION = "com.huawei.android.vr.VERSIONCHECK";

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Resolving the intent first makes the test fail if the manifest stops routing the action to
     * HVRVersionCheckActivity. setup() then drives the activity through create, start and resume.
     */
    private ActivityController<HVRVersionCheckActivity> open() {
        Intent intent = new Intent(ACTION).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(HVRVersionCheckActivity.class.getName(), info.activityInfo.name);
        ActivityController<HVRVersionCheckActivity> controller =
                Robolectric.buildActivity(HVRVersionCheckActivity.class, intent);
        return controller.setup();
    }

    /**
     * Builds a device that differs only by product name; null is allowed and means the device has
     * no product name.
     */
    private UsbDevice usbDevice(String productName) {
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 1, 2, 0, 0, 0, "maker", productName,
                "1.0", new UsbConfiguration[0], "1", false, false, false, false, false)
                .build(new IUsbSerialReader.Default());
    }

    @Test
    public void screenOpensFromItsActionAndClosesOnPause() {
        // A device without a product name is expected to give the default layout, with the phone
        // images unrotated.
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(usbDevice(null), true);
        ActivityController<HVRVersionCheckActivity> controller = open();
        HVRVersionCheckActivity activity = controller.get();
        TextView text = activity.findViewById(R.id.text_left);
        assertEquals(app.getString(R.string.sdk_version_low), text.getText().toString());
        // The expected text size truncates the dimension to whole units and then multiplies by
        // scaledDensity, within a tolerance of 0.01.
        float size = (int) app.getResources().getDimension(R.dimen.notification_content2_size);
        assertEquals(size * app.getResources().getDisplayMetrics().scaledDensity,
                ((TextView) activity.findViewById(R.id.text_right)).getTextSize(), 0.01f);
        int height = (int) app.getResources().getDimension(R.dimen.notification_image2_height);
        assertEquals(height, activity.findViewById(R.id.image_right).getLayoutParams().height);
        assertEquals(73, activity.findViewById(R.id.activity_prompt_layout).getPaddingLeft());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(0f, activity.findViewById(R.id.phone_left).getRotation(), 0f);

        // The back key is consumed, since dispatchKeyEvent returns true, yet the activity does not
        // finish. Only the pause that follows makes it finish.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.isFinishing());
        controller.pause();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cv10HeadsetRotatesPhonesAndShowsVr3Images() {
        // The product name "VR CV10" switches the screen to rotated phone images and the vr3
        // artwork.
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(usbDevice("VR CV10"), true);
        HVRVersionCheckActivity activity = open().get();
        assertEquals(270f, activity.findViewById(R.id.phone_left).getRotation(), 0f);
        assertEquals(90f, activity.findViewById(R.id.phone_right).getRotation(), 0f);
        ImageView image = activity.findViewById(R.id.image_left);
        // getCreatedFromResId checks which drawable resource the left image was loaded from.
        assertEquals(R.drawable.version_img_vr3, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void runUpdateWithoutServiceAppAnswersFalse() {
        // With no service package installed, runUpdate answers false and starts no activity.
        assertFalse(new LibUpdateClient(app).runUpdate());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void loadSoOfMissingLibraryDoesNotThrow() {
        // The test passes as long as loading a library path that does not exist returns without
        // throwing.
        LibUpdateClient.loadSo(new File(app.getCacheDir(), "missing.so").getAbsolutePath());
    }

    /**
     * Installs a package with versionCode 300 whose source dir points at a freshly written zip.
     * Its native library dir is fixed, and its flags come from the caller.
     */
    private void installServiceApp(int flags) throws Exception {
        File apk = new File(app.getCacheDir(), "server.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            // These four bytes are the length that the unpacked classes.dex is checked against
            // later.
            zip.write(new byte[] {'d', 'e', 'x', '\n'});
            zip.closeEntry();
        }
        PackageInfo info = new PackageInfo();
        info.packageName = "com.huawei.hvrsdkserverapp";
        info.versionCode = 300;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.sourceDir = apk.getAbsolutePath();
        info.applicationInfo.publicSourceDir = apk.getAbsolutePath();
        info.applicationInfo.nativeLibraryDir = "/data/app/server/lib/arm64";
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void runUpdateWithOldServiceAppOpensScreenAndUnpacksDex() throws Exception {
        // As a system app the package is loaded, yet runUpdate still answers false and opens the
        // version-check screen.
        installServiceApp(ApplicationInfo.FLAG_SYSTEM);
        assertFalse(new LibUpdateClient(app).runUpdate());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ACTION, started.getAction());
        // The dex is copied out of the zip into the app's SdkLibs directory with its four bytes
        // intact.
        assertEquals(4, new File(app.getDir("SdkLibs", 0), "classes.dex").length());
        // Once the service package has been loaded, the library path is its nativeLibraryDir.
        assertEquals("/data/app/server/lib/arm64", LibUpdateClient.getVrSdkLibPath(app));
    }

    @Test
    public void serviceAppOutsideTheSystemIsNotLoaded() throws Exception {
        // Without FLAG_SYSTEM the package is ignored: no screen starts, no dex is copied, and the
        // library path falls back to the SdkLibs directory itself.
        installServiceApp(0);
        assertFalse(new LibUpdateClient(app).runUpdate());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(new File(app.getDir("SdkLibs", 0), "classes.dex").exists());
        assertEquals(app.getDir("SdkLibs", 0).getAbsolutePath(), LibUpdateClient.getVrSdkLibPath(app));
    }
}
