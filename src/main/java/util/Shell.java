/*
 * run starts a process through ProcessBuilder with stderr merged into stdout and reads all of its
 * output. It then waits for the process to exit and returns the trimmed UTF-8 text; any failure
 * becomes "". suPath probes SU_PATHS in order, and execRoot uses the first one found.
 */
package util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/** Runs shell command lines, as this app or as root. */
public class Shell {
    /** Where a rooted device keeps su. */
    public static String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su"};

    /** The installed su, or null on a device that isn't rooted. */
    public static String suPath() {
        for (String path : SU_PATHS) {
            if (new java.io.File(path).exists()) {
                return path;
            }
        }
        return null;
    }

    /**
     * Runs the command line through {@code su -c}; the trimmed standard output, "" on any
     * failure or without su. Never throws.
     */
    public static String execRoot(String command) {
        String su = suPath();
        return su == null ? "" : run(new String[]{su, "-c", command});
    }

    /** Runs the command line through {@code sh -c}, so redirections work; its trimmed output. */
    public static String exec(String command) {
        return run(new String[]{"sh", "-c", command});
    }

    private static String run(String[] command) {
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            // Closing stdin gives the command end-of-file at once, so a command that reads input
            // can't wait forever.
            process.getOutputStream().close();
            InputStream in = process.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // All output is read before waitFor, so a child that fills its pipe can't block the
            // wait.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            process.waitFor();
            return out.toString("UTF-8").trim();
        } catch (Throwable t) {
            return "";
        }
    }
}
