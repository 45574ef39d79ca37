/*
 * ACTION_REQUEST_PERMISSION: {"permission": p} → "true" when the app holds it.
 */
package internal;

import android.content.pm.PackageManager;
import android.os.Process;

public class RequestPermissionCommand extends BridgeCommand {
    @Override
    public String executeCommandSync(String key, String args) {
        // A missing or empty permission answers "false" without any check. Otherwise this
        // process's pid and uid are checked, which reports what the app already holds and requests
        // nothing.
        String permission = json(args).optString("permission");
        return String.valueOf(!permission.isEmpty() && context().checkPermission(permission,
                Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED);
    }
}
