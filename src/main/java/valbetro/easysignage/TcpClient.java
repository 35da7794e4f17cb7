/*
 * Sends one frame over a short-lived socket to host and port and returns the first chunk of reply
 * bytes.
 */
package valbetro.easysignage;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

/** Sends one SICP frame to this display's control port and reads its reply. */
public class TcpClient {
    /** Where the display's SICP port listens: the display itself. */
    public static String host = "127.0.0.1";
    public static int port = 5000;

    private static final int TIMEOUT_MS = 1500;

    /** The reply's bytes, or null when the port can't be reached or stays silent. */
    public static byte[] sendandrecive(byte[] message) {
        try (Socket socket = new Socket()) {
            // Connecting and each read both give up after 1.5 seconds.
            socket.connect(new InetSocketAddress(host, port), TIMEOUT_MS);
            socket.setSoTimeout(TIMEOUT_MS);
            OutputStream out = socket.getOutputStream();
            out.write(message);
            out.flush();
            InputStream in = socket.getInputStream();
            byte[] buffer = new byte[64];
            // A single read of up to 64 bytes: a reply split across packets returns only its first
            // part, and an immediate end of stream gives null.
            int n = in.read(buffer);
            return n > 0 ? Arrays.copyOf(buffer, n) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
