/*
 * Maps the files of UpdateProvider to content URIs and back: content://<authority>/files/<path under getFilesDir()>.
 */
package com.huawei.hwid.update.provider;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

/**
 * init must run before getUri or getFile, since both read root; until then root is null and those
 * calls throw NullPointerException.
 */
public class FileHelper {
    private static final String TAG = "files";

    /**
     * Canonical form of getFilesDir(), so that prefix checks compare resolved paths.
     */
    private File root;

    public FileHelper() {
    }

    public synchronized void init(Context context) {
        if (context != null) {
            // A null context leaves root as it was.
            root = canonical(context.getFilesDir());
        }
    }

    public Uri getUri(File file, String authority) {
        // Resolved first, so ".." segments and symbolic links cannot move the path out from under
        // the root. The root itself is refused, because a separator after the root path is
        // required.
        String path = canonical(file).getPath();
        String rootPath = root.getPath();
        if (!path.startsWith(rootPath + File.separator)) {
            throw new SecurityException("File is outside the shared root");
        }
        return new Uri.Builder().scheme("content").authority(authority)
                .encodedPath("/" + TAG + "/" + Uri.encode(path.substring(rootPath.length() + 1), "/"))
                .build();
    }

    public File getFile(String uriString) {
        return getFile(Uri.parse(uriString));
    }

    /**
     * Reverse of getUri: "/files/up/a%20b.apk" becomes /r/up/a b.apk, and a decoded path such as
     * "../x" that resolves outside the root is refused with SecurityException.
     */
    public File getFile(Uri uri) {
        String path = uri.getEncodedPath();
        String prefix = "/" + TAG + "/";
        if (path == null || !path.startsWith(prefix)) {
            throw new IllegalArgumentException("Unknown path in " + uri);
        }
        File file = canonical(new File(root, Uri.decode(path.substring(prefix.length()))));
        if (!file.getPath().startsWith(root.getPath() + File.separator)) {
            throw new SecurityException("File is outside the shared root");
        }
        return file;
    }

    /**
     * Turns an IOException from resolving the path into IllegalArgumentException, so callers
     * handle only unchecked errors.
     */
    private static File canonical(File file) {
        try {
            return file.getCanonicalFile();
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot resolve " + file, e);
        }
    }
}
