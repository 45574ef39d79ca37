// The account module's file helper for files in the app's files directory.
package com.huawei.hwid.core.util;

import android.content.Context;
import com.huawei.hwid.core.util.log.LogUtil;
import java.io.File;
import java.io.IOException;

public final class FileUtil {
    private FileUtil() {
    }

    public static boolean deleteFile(Context context, String name) {
        File file = new File(context.getFilesDir(), name);
        return file.exists() && file.delete();
    }

    // Makes sure the files directory and the (empty) file exist before a write.
    public static void prepareFile(Context context, String name) {
        File file = new File(context.getFilesDir(), name);
        try {
            if (!file.exists() && file.getParentFile() != null) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
        } catch (IOException e) {
            LogUtil.error("FileUtil", "prepareFile failed", true);
        }
    }
}
