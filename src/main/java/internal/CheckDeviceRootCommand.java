/*
 * ACTION_CHECK_DEVICE_ROOT: "true" when an su binary exists or the build is signed with test keys.
 */
package internal;

import android.os.Build;

import java.io.File;

public class CheckDeviceRootCommand extends BridgeCommand {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
        "/system/sd/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/su/bin/su"};

    @Override
    public String executeCommandSync(String key, String args) {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return "true";
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return "true";
            }
        }
        return "false";
    }
}
