/*
 * Answers one frame per connection on a daemon thread: only byte 3 is read as the command and byte
 * 4 as power data, and fewer than four bytes get no reply.
 */
package devices;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Stand-in for a Philips display's SICP control port: a TCP peer on loopback that sets and reports
 * the power state of Panel.get("philips"). Frames are [size, monitor, group, command, data...,
 * checksum]; 0x18 sets the power state (data 1 off, 2 on), 0x19 asks for it.
 */
public class SicpDisplay implements Runnable {
    private final ServerSocket server;
    private final Panel panel = Panel.get("philips");

    /** Listens on 127.0.0.1 at the given port (0: any free port). */
    public SicpDisplay(int port) throws IOException {
        server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this, "sicp-display");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try (Socket client = server.accept()) {
                InputStream in = client.getInputStream();
                byte[] frame = new byte[64];
                int n = in.read(frame);
                if (n < 4) {
                    continue;
                }
                OutputStream out = client.getOutputStream();
                if (frame[3] == 0x18 && n > 4) {
                    panel.setOn(frame[4] == 2);
                    out.write(new byte[]{5, 1, 0, 6, (byte) (5 ^ 1 ^ 6)});
                } else if (frame[3] == 0x19) {
                    byte state = (byte) (panel.isOn() ? 2 : 1);
                    out.write(new byte[]{0, 1, 1, 0x19, state, (byte) (0x1f ^ state), 0});
                }
                out.flush();
            } catch (IOException e) {
                // the next client gets a fresh connection
            }
        }
    }

    public void close() throws IOException {
        server.close();
    }
}
