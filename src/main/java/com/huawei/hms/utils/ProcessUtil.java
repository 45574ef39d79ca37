/*
 * Name of the current process, looked up by pid.
 */
package com.huawei.hms.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

public final class ProcessUtil {
    private ProcessUtil() {
    }

    /**
     * Finds the running process whose pid equals this process's pid and returns its name.
     */
    public static String getProcessName(Context context) {
        if (context == null) {
            return "";
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing ActivityManager or a null process list both lead to the empty string at the
        // end.
        List<ActivityManager.RunningAppProcessInfo> infos = am == null ? null : am.getRunningAppProcesses();
        if (infos != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : infos) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        // Also returned when no running process matches the pid, so callers never get null from
        // this method.
        return "";
    }
}
