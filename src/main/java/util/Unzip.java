/*
 * Extracts every entry of a zip archive into a destination directory, streaming each file through
 * one 8 KB buffer with Sentry-instrumented file streams. Each entry's canonical path must lie
 * inside the canonical destination, and limits on entry count, per-entry bytes and total bytes are
 * checked while copying. Any breach throws an IOException, and files already written stay on disk.
 */
package util;

import io.sentry.instrumentation.file.SentryFileInputStream;
import io.sentry.instrumentation.file.SentryFileOutputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Unzip {
    /**
     * These limits count decompressed bytes actually read from the stream, not sizes declared in
     * the entry headers.
     */
    private static final long MAX_TOTAL_BYTES = 2L * 1024 * 1024 * 1024; // 2 GB
    private static final long MAX_ENTRY_BYTES = 500L * 1024 * 1024;      // 500 MB
    private static final int MAX_ENTRIES = 5000;

    private Unzip() {
    }

    public static void extract(File zipFile, File destinationDirectory) throws IOException {
        // The canonical form resolves "..", "." and symbolic links, so the containment check below
        // compares real paths.
        String destinationPath = destinationDirectory.getCanonicalPath();

        ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(SentryFileInputStream.Factory.create(new FileInputStream(zipFile), zipFile)));
        try {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            long totalBytes = 0;
            int entryCount = 0;
            while ((entry = zipInputStream.getNextEntry()) != null) {
                // Because of the pre-increment, the 5001st entry throws before any of its bytes
                // are written.
                if (++entryCount > MAX_ENTRIES) {
                    throw new IOException("zip entry count exceeds limit (" + MAX_ENTRIES + ")");
                }
                File outputFile = new File(destinationDirectory, entry.getName());
                String canonicalOutputPath = outputFile.getCanonicalPath();
                // For example, with destination /d, the entry "../x" becomes /x and is rejected.
                // Appending the separator stops a sibling such as /d2/a from passing as a prefix
                // of /d.
                if (!canonicalOutputPath.equals(destinationPath)
                        && !canonicalOutputPath.startsWith(destinationPath + File.separator)) {
                    throw new IOException("zip entry escapes destination: " + entry.getName());
                }

                if (entry.isDirectory()) {
                    outputFile.mkdirs();
                    zipInputStream.closeEntry();
                    continue;
                }

                // Parent directories are created here because an archive may list a file without a
                // separate directory entry for it.
                File parent = outputFile.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }

                long entryBytes = 0;
                int bytesRead;
                OutputStream outputStream = new BufferedOutputStream(SentryFileOutputStream.Factory.create(new FileOutputStream(outputFile), outputFile));
                try {
                    // Both limits are checked before the chunk is written, so the chunk that
                    // crosses a limit never reaches disk. A 500 MB entry plus one byte throws on
                    // its last read.
                    while ((bytesRead = zipInputStream.read(buffer)) != -1) {
                        entryBytes += bytesRead;
                        totalBytes += bytesRead;
                        if (entryBytes > MAX_ENTRY_BYTES) {
                            throw new IOException("zip entry too large: " + entry.getName());
                        }
                        if (totalBytes > MAX_TOTAL_BYTES) {
                            throw new IOException("zip total size exceeds limit");
                        }
                        outputStream.write(buffer, 0, bytesRead);
                    }
                    outputStream.flush();
                } finally {
                    // close failures are ignored
                    try {
                        // Closing in finally releases the file handle even when a limit throws.
                        // Errors from close are swallowed, so the original exception is the one
                        // that propagates.
                        outputStream.close();
                    } catch (Exception ignored) {
                    }
                }
                zipInputStream.closeEntry();
            }
        } finally {
            // close failures are ignored
            try {
                zipInputStream.close();
            } catch (Exception ignored) {
            }
        }
    }
}
