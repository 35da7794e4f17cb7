/*
 * Serves files from a root folder as a minimal HTTP/1.0 server on the loopback address. The
 * constructor binds a free port and starts a daemon accept loop, which hands each connection to
 * its own thread. That thread reads only the request line, maps the decoded path onto the
 * canonical root, and answers with 405, 404 or the whole file. Callers read getPort() to build
 * URLs, and close() ends the loop.
 */
package valbetro.easysignage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Serves the extracted html_zip apps under a root folder over HTTP on 127.0.0.1, GET only:
 * /&lt;dir&gt;/index.html is root/&lt;dir&gt;/index.html. Paths that leave the root are refused.
 */
class HtmlZipServer implements Runnable {
    private final File root;
    private final ServerSocket server;

    HtmlZipServer(File root) throws IOException {
        // The root is canonical so the prefix test in serve compares it with other canonical
        // paths.
        this.root = root.getCanonicalFile();
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this, "html-zip-server");
        // As a daemon thread it does not keep the process alive.
        thread.setDaemon(true);
        thread.start();
    }

    /** The port while listening, else 0. */
    int getPort() {
        return server.isClosed() ? 0 : server.getLocalPort();
    }

    void close() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
    }

    @Override
    public void run() {
        // After close(), accept throws, and this check then ends the loop.
        while (!server.isClosed()) {
            try {
                final Socket client = server.accept();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(client);
                    }
                }).start();
            } catch (IOException e) {
                // closed, or a client that went away
            }
        }
    }

    private void serve(Socket client) {
        try (Socket socket = client) {
            // Headers are never read. An empty request splits to one part and gets 405.
            String request = readLine(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            String[] parts = request.split(" ");
            if (parts.length < 2 || !parts[0].equals("GET")) {
                respond(out, "405 Method Not Allowed", "text/plain", null);
                return;
            }
            String path = parts[1];
            int query = path.indexOf('?');
            if (query >= 0) {
                path = path.substring(0, query);
            }
            // For example, "/app/index.html" becomes root/app/index.html, and "/../x" resolves
            // outside root. Percent escapes are decoded first.
            File file = new File(root, URLDecoder.decode(path, "UTF-8")).getCanonicalFile();
            // Appending the separator rejects sibling folders whose names start with the root's
            // name, and also rejects the root itself. Directories also get 404.
            if (!file.getPath().startsWith(root.getPath() + File.separator) || !file.isFile()) {
                respond(out, "404 Not Found", "text/plain", null);
                return;
            }
            respond(out, "200 OK", contentType(file.getName()), file);
        } catch (IOException ignored) {
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    private static void respond(OutputStream out, String status, String type, File file) throws IOException {
        // Error responses have no body, so they send Content-Length 0.
        long length = file == null ? 0 : file.length();
        out.write(("HTTP/1.0 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        if (file != null) {
            try (InputStream in = new FileInputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
        }
        out.flush();
    }

    private static String contentType(String name) {
        // Locale.US keeps lowercasing independent of the device locale.
        String lower = name.toLowerCase(java.util.Locale.US);
        if (lower.endsWith(".html") || lower.endsWith(".htm")) return "text/html; charset=utf-8";
        if (lower.endsWith(".js")) return "application/javascript";
        if (lower.endsWith(".css")) return "text/css";
        if (lower.endsWith(".json")) return "application/json";
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        if (lower.endsWith(".svg")) return "image/svg+xml";
        if (lower.endsWith(".mp4")) return "video/mp4";
        // Any other extension is sent as generic binary.
        return "application/octet-stream";
    }
}
