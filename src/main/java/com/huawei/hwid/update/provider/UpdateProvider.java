/*
 * Exposes app files to other apps as content URIs. A single static FileHelper maps each URI to a
 * File and back, and it is shared by the static helpers and every provider instance. attachInfo
 * sets up that helper only when the manifest entry is unexported and grants URI permissions;
 * otherwise it throws. query, getType, delete and openFile each resolve the URI to a File first
 * and then act on it. insert and update are rejected.
 */
package com.huawei.hwid.update.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;

public class UpdateProvider extends ContentProvider {
    /**
     * Used when query receives a null projection; these are also the only two columns query can
     * ever return.
     */
    private static final String[] defaultProjection = new String[]{"_display_name", "_size"};
    /**
     * Static, so getUriForFile and getFile work without a provider instance; each of them calls
     * init with its own context before using the helper.
     */
    private static FileHelper fileHelper = new FileHelper();

    public static Uri getUriForFile(Context context, String authority, File file) {
        fileHelper.init(context);
        return fileHelper.getUri(file, authority);
    }

    public static File getFile(Context context, String uriString) {
        fileHelper.init(context);
        return fileHelper.getFile(uriString);
    }

    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);
        // Exported is tested first, so an exported provider fails even when grantUriPermissions is
        // also set.
        if (info.exported) {
            throw new SecurityException("Provider must not be exported");
        } else if (info.grantUriPermissions) {
            fileHelper.init(context);
        } else {
            throw new SecurityException("Provider must grant uri permissions");
        }
    }

    public boolean onCreate() {
        return true;
    }

    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }

    public String getType(Uri uri) {
        // For "report.pdf" the last dot is at index 6, so "pdf" is looked up. "README" gives index
        // -1 and skips the lookup.
        String name = fileHelper.getFile(uri).getName();
        int index = name.lastIndexOf('.');
        if (index >= 0) {
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(index + 1));
            if (!TextUtils.isEmpty(mime)) {
                return mime;
            }
        }
        // Reached when the name has no dot or the extension maps to no known type.
        return "application/octet-stream";
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = fileHelper.getFile(uri);
        if (projection == null) {
            projection = defaultProjection;
        }
        // Both arrays are sized to the whole projection, but only the first count slots get
        // filled. For projection {"_size", "title"}, count ends at 1 and cols is {"_size", null}.
        String[] cols = new String[projection.length];
        Object[] values = new Object[projection.length];
        int length = projection.length;
        int index = 0;
        int count = 0;
        // Only the display name and size columns are supported; others are skipped
        while (index < length) {
            String col = projection[index];
            if ("_display_name".equals(col)) {
                cols[count] = "_display_name";
                values[count] = file.getName();
                count++;
            } else if ("_size".equals(col)) {
                cols[count] = "_size";
                values[count] = file.length();
                count++;
            }
            index++;
        }
        // The trimmed copies keep the names and values aligned. A projection with no recognized
        // columns gives a cursor with zero columns and one empty row.
        MatrixCursor cursor = new MatrixCursor(copyStrings(cols, count), 1);
        cursor.addRow(copyObjects(values, count));
        return cursor;
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Maps File.delete's boolean to a row count of 1 or 0.
        return fileHelper.getFile(uri).delete() ? 1 : 0;
    }

    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The URI is resolved before the mode is parsed. An unknown mode throws
        // IllegalArgumentException, not FileNotFoundException.
        return ParcelFileDescriptor.open(fileHelper.getFile(uri), parseMode(mode));
    }

    // Maps a mode string to ParcelFileDescriptor mode flags
    private static int parseMode(String mode) {
        if ("r".equals(mode)) {
            return ParcelFileDescriptor.MODE_READ_ONLY;
        }
        if ("w".equals(mode) || "wt".equals(mode)) {
            return ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE;
        }
        if ("wa".equals(mode)) {
            return ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_APPEND;
        }
        // "rw" creates the file but keeps existing content; only "rwt" also truncates it.
        if ("rw".equals(mode)) {
            return ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE;
        }
        if ("rwt".equals(mode)) {
            return ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE;
        }
        // Any other string, including null or "rwa", ends here.
        throw new IllegalArgumentException("Invalid mode: " + mode);
    }

    /**
     * newLength must not exceed original.length. Only the leading slots that query filled are
     * copied.
     */
    private static String[] copyStrings(String[] original, int newLength) {
        String[] result = new String[newLength];
        System.arraycopy(original, 0, result, 0, newLength);
        return result;
    }

    private static Object[] copyObjects(Object[] original, int newLength) {
        Object[] result = new Object[newLength];
        System.arraycopy(original, 0, result, 0, newLength);
        return result;
    }
}
