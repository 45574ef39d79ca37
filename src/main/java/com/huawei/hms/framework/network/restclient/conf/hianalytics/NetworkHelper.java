/*
 * Reads a whole input stream into memory so a downloaded config file can be written out, and
 * closes the stream afterwards.
 */
package com.huawei.hms.framework.network.restclient.conf.hianalytics;

import com.huawei.hms.framework.common.IoUtils;
import com.huawei.hms.framework.common.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class NetworkHelper {
    private static final String TAG = "NetworkUtil";

    /**
     * Copies in 1024-byte chunks until read returns -1, so a stream with no data yields an empty
     * array. The whole body is held in memory at once.
     */
    public static byte[] readInputStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = null;
        byte[] buffer = new byte[0x400];
        try {
            outputStream = new ByteArrayOutputStream();
            while (true) {
                int length = inputStream.read(buffer);
                if (-1 == length) {
                    break;
                }
                outputStream.write(buffer, 0, length);
            }
            return outputStream.toByteArray();
        } catch (IOException e) {
            Logger.e(TAG, "Class NetworkHelper Method readInputStream catch IOException", e);
            // The exception is logged and then rethrown, so callers still see the failure.
            throw e;
        } finally {
            // both streams are closed on every path, including the input stream
            IoUtils.closeSecure(outputStream);
            IoUtils.closeSecure(inputStream);
        }
    }
}
