/*
 * Exercises UpdateProvider through the app's ContentResolver. A three-byte file in the files dir
 * gets a content URI from getUriForFile, and getFile maps that URI back to the canonical file.
 * Through the same URI the test reads a name-and-size cursor, the apk MIME type and an openable
 * descriptor, and checks that delete answers 1 and then 0. A URI whose path climbs out of the
 * files dir must throw SecurityException.
 */
package com.huawei.hwid.update.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class UpdateProviderTest {
    private static final String AUTHORITY = "com.huawei.hwid.updateprovider";

    @Test
    public void fileIsQueriedTypedOpenedAndDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getFilesDir(), "a.apk");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {1, 2, 3});
        }
        Uri uri = UpdateProvider.getUriForFile(app, AUTHORITY, file);
        assertEquals(file.getCanonicalFile(), UpdateProvider.getFile(app, uri.toString()));
        ContentResolver resolver = app.getContentResolver();

        // Column 0 holds the display name and column 1 the size in bytes, here 3.
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            cursor.moveToFirst();
            assertEquals("a.apk", cursor.getString(0));
            assertEquals(3, cursor.getLong(1));
        }
        assertEquals("application/vnd.android.package-archive", resolver.getType(uri));
        // Read through the descriptor: closing the ParcelFileDescriptor itself needs java.io opened to reflection.
        try (InputStream in = new FileInputStream(resolver.openFileDescriptor(uri, "r").getFileDescriptor())) {
            assertEquals(3, in.read(new byte[8]));
        }
        // The first delete removes the file and reports one row. A second delete finds nothing and
        // reports zero.
        assertEquals(1, resolver.delete(uri, null, null));
        assertFalse(file.exists());
        assertEquals(0, resolver.delete(uri, null, null));
    }

    @Test
    public void pathsOutsideTheFilesDirAreRefused() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            // The encoded "..%2F" segments decode to parent-directory steps. The provider must
            // refuse them, and reaching fail() means it resolved the path instead.
            app.getContentResolver().query(Uri.parse("content://" + AUTHORITY + "/files/..%2F..%2Fx"),
                    null, null, null, null);
            fail();
        } catch (SecurityException expected) {
        }
    }
}
