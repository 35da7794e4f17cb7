/*
 * Computes a file's MD5 digest as Base64 text, and converts Base64 text to lowercase hex. Chaining
 * calculateMD5 into base64ToHex gives the usual 32-character hex digest.
 */
package util;

import android.util.Base64;

import io.sentry.instrumentation.file.SentryFileInputStream;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class MD5 {
    public static String calculateMD5(String filepath) {
        try {
            // The stream is wrapped by Sentry's factory for file I/O instrumentation, and the file
            // is read in 8192-byte chunks until read returns -1.
            InputStream is = SentryFileInputStream.Factory.create(new FileInputStream(filepath), filepath);
            byte[] buffer = new byte[8192];
            int read = 0;
            MessageDigest digest = MessageDigest.getInstance("MD5");
            while (read != -1) {
                read = is.read(buffer);
                if (read > 0) {
                    digest.update(buffer, 0, read);
                }
            }
            is.close();

            // Base64.DEFAULT ends the output with a newline. base64ToHex trims its input, so the
            // two can be chained.
            return Base64.encodeToString(digest.digest(), Base64.DEFAULT);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // Any failure, such as a missing file, prints the trace and returns an empty string, which
        // base64ToHex maps to null.
        return "";
    }


    public static String base64ToHex(String base64) {
        // Validate input
        if (null == base64) {
            return null;
        }
        base64 = base64.trim();
        if (0 == base64.length()) {
            return null;
        }

        try {
            // Malformed Base64 throws IllegalArgumentException, which is caught below and returns
            // null.
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            if (null == bytes || 0 == bytes.length) {
                return null;
            }
            StringBuilder sb = new StringBuilder(bytes.length * 2);

            // The 0xFF mask stops sign extension: byte -89 (0xA7) gives 10 then 7, written "a7". A
            // 16-byte digest gives 32 characters.
            for (byte b : bytes) {
                // Two lowercase hex digits per byte.
                sb.append(Character.forDigit((b & 0xFF) >> 4 & 0xF, 16));
                sb.append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
