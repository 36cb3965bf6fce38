/*
 * Decompresses a zlib-format byte array, the default format of InflaterInputStream, into a new
 * array, copying 4096-byte chunks until read reports no more data.
 */
package com.zenbefen.android.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

public final class InflateUtils {

    public static byte[] inflate(byte[] body) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        InputStream inputStream = new InflaterInputStream(new ByteArrayInputStream(body));
        // Works like try-with-resources: after a failure, an error from close is ignored so the
        // first exception propagates, while on success an error from close is thrown.
        Throwable throwable = null;
        try {
            byte[] buffer = new byte[4096];
            int length;
            while ((length = inputStream.read(buffer)) > 0) {
                byteArrayOutputStream.write(buffer, 0, length);
            }
            return byteArrayOutputStream.toByteArray();
        } catch (Throwable e) {
            throwable = e;
            throw e;
        } finally {
            if (throwable != null) {
                try {
                    inputStream.close();
                } catch (Throwable e) {
                    // Ignore
                }
            } else {
                inputStream.close();
            }
        }
    }
}
