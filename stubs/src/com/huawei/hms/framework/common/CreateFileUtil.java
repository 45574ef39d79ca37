// Stand-in for the network kit's common CreateFileUtil: file and stream factories, cache dir path.
package com.huawei.hms.framework.common;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public final class CreateFileUtil {
    private CreateFileUtil() {}

    public static File newFile(String path) {
        return new File(path);
    }

    public static FileInputStream newFileInputStream(String path) throws FileNotFoundException {
        return new FileInputStream(path);
    }

    public static FileOutputStream newFileOutputStream(File file) throws FileNotFoundException {
        return new FileOutputStream(file);
    }

    public static String getCacheDirPath(Context context) {
        return context == null ? "" : context.getCacheDir().getPath();
    }
}
