/*
 * Serves an in-memory map of path to bytes on a free loopback port, counts each request path in
 * hits and answers 404 for unknown paths. feed hands JSON strings to a bridge object by finding
 * its public JavascriptInterface method of the same name and invoking it on a new thread that the
 * caller joins, so the calls run one after another; an exception in that thread does not reach the
 * caller. registered, command and softwareVersion are public fields read at each feed, so changes
 * apply from the next feed. Layout media entries carry the served URL and the Base64 MD5 of each
 * file as stored when layoutJson runs, so a put before feed changes the hash handed over. Sample
 * pictures are built as one-colour 8-bit RGB PNGs with unfiltered rows.
 */
package servers;

import android.util.Base64;
import android.webkit.JavascriptInterface;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the portal, the server that commands the players. It serves the player page and
 * the sample content on 127.0.0.1, and does the page's part: it hands the player, account,
 * settings, layout and software JSON to the activity's JavaScript interface, as the page's script
 * would, on a thread of its own. The sample layout has two layers: images, a web page, a
 * countdown and an html_zip app on the left, an image and a ticker on the right.
 */
public class Portal {
    private final HttpServer server;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Requests served, by path. */
    public final Map<String, Integer> hits = new ConcurrentHashMap<>();

    public String playerId = "K7Q2";
    public boolean registered = false;
    public String account = "lobby@example.com";
    public String command = "";
    public int softwareVersion = 281;

    public Portal() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        server.start();
        files.put("/player", "<html><body>player</body></html>".getBytes(StandardCharsets.UTF_8));
        files.put("/info.html", "<html><body><h1>Opening hours</h1></body></html>".getBytes(StandardCharsets.UTF_8));
        files.put("/media/welcome.png", png(192, 108, 0x1565C0));
        files.put("/media/menu.png", png(64, 108, 0x2E7D32));
        files.put("/media/offer.png", png(192, 108, 0xC62828));
        files.put("/media/clock.zip", zip("index.html", "<html><body><h1 id=t></h1></body></html>"));
        files.put("/software/new.apk", "stand-in package".getBytes(StandardCharsets.UTF_8));
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Replaces a served file, as a changed upload on the portal would. */
    public void put(String path, byte[] content) {
        files.put(path, content);
    }

    private void serve(HttpExchange exchange) throws IOException {
        hits.merge(exchange.getRequestURI().getPath(), 1, Integer::sum);
        byte[] body = files.get(exchange.getRequestURI().getPath());
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // --- the page's part ------------------------------------------------------------------

    /** Everything the page hands a player when it loads; a registered player also gets its layout. */
    public void feed(Object bridge) {
        call(bridge, "setAccount", registered ? account : "");
        call(bridge, "setSettings", settingsJson());
        call(bridge, "setPlayer", "{\"id\":\"" + playerId + "\",\"registered\":" + registered + ",\"cmd\":\"" + command + "\"}");
        if (registered) {
            call(bridge, "setLayout", layoutJson());
            call(bridge, "setAppToken", "token-" + playerId);
            call(bridge, "setSoftware", "{\"url\":\"" + getUrl() + "/software/new.apk\",\"version\":" + softwareVersion + "}");
        }
    }

    public String settingsJson() {
        return "{\"password\":\"1122\",\"width_scale\":\"1920\",\"height_scale\":\"1080\",\"proof_of_play\":true,"
                + "\"screen_notification\":true,\"timezone\":\"Europe/Budapest\",\"video_engine\":\"auto\"}";
    }

    public String layoutJson() {
        String left = ",\"layer_id\":\"L1\",\"layout_id\":\"LY1\",\"playlist_id\":\"P1\",\"playlist_name\":\"Lobby\",\"enable_proof_of_play\":true}";
        String right = ",\"layer_id\":\"L2\",\"layout_id\":\"LY1\",\"playlist_id\":\"P2\",\"playlist_name\":\"Side\",\"enable_proof_of_play\":true}";
        return "{\"layers\":["
                + "{\"id\":\"L1\",\"layout_id\":\"LY1\",\"playlist_id\":\"P1\",\"width\":1280,\"height\":1080,\"left_pos\":0,\"top_pos\":0,\"transition\":\"\"},"
                + "{\"id\":\"L2\",\"layout_id\":\"LY1\",\"playlist_id\":\"P2\",\"width\":640,\"height\":1080,\"left_pos\":1280,\"top_pos\":0,\"transition\":\"Fade\"}],"
                + "\"playlists\":[{\"id\":\"P1\",\"name\":\"Lobby\",\"current\":true},{\"id\":\"P2\",\"name\":\"Side\",\"current\":true}],"
                + "\"media\":["
                + media("welcome", "image", "", "welcome.png", 1, 10) + left + ","
                + "{\"id\":\"info\",\"type\":\"web_url\",\"src\":\"" + getUrl() + "/info.html\",\"media_name\":\"Info\",\"duration\":10,\"sort\":2" + left + ","
                + "{\"id\":\"opening\",\"type\":\"datetime_apps\",\"dataType\":\"countdown\",\"attr_1\":\"2030-01-01 09:00\",\"attr_2\":\"Opening in\",\"media_name\":\"Countdown\",\"duration\":10,\"sort\":3" + left + ","
                + media("clock", "html_zip", "", "clock.zip", 4, 10)
                + ",\"playerQuery\":\"lang=en&tags.floor=2\",\"appPayload\":\"{\\\"app\\\":{\\\"name\\\":\\\"Clock\\\",\\\"tokenNeeded\\\":true}}\"" + left + ","
                + media("menu", "image", "", "menu.png", 1, 10) + right + ","
                + "{\"id\":\"news\",\"type\":\"widget\",\"dataType\":\"custom_ticker\",\"attr_1\":\"{\\\"name\\\":\\\"News\\\",\\\"items\\\":[\\\"Welcome\\\",\\\"Breakfast until 10\\\"]}\",\"attr_2\":\"3\",\"media_name\":\"News\",\"duration\":15,\"sort\":2" + right
                + "]}";
    }

    private String media(String id, String type, String dataType, String file, int sort, int duration) {
        return "{\"id\":\"" + id + "\",\"type\":\"" + type + "\",\"dataType\":\"" + dataType + "\",\"src\":\"" + getUrl() + "/media/" + file
                + "\",\"filename\":\"" + file + "\",\"md5\":\"" + md5(files.get("/media/" + file)) + "\",\"media_name\":\"" + id
                + "\",\"duration\":" + duration + ",\"sort\":" + sort;
    }

    /** Calls the bridge's page-facing method the way the page's script does: by name, off the UI thread. */
    public static void call(final Object bridge, final String name, final String json) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (Method method : bridge.getClass().getMethods()) {
                    if (method.getName().equals(name) && method.isAnnotationPresent(JavascriptInterface.class)) {
                        try {
                            method.invoke(bridge, json);
                        } catch (ReflectiveOperationException e) {
                            throw new IllegalStateException("page call " + name + " failed", e);
                        }
                        return;
                    }
                }
                throw new IllegalStateException("the player offers the page no " + name);
            }
        }, "page-" + name);
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // --- sample content -------------------------------------------------------------------

    private static String md5(byte[] content) {
        try {
            return Base64.encodeToString(MessageDigest.getInstance("MD5").digest(content), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] zip(String name, String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /** A placeholder picture: one solid colour. */
    static byte[] png(int width, int height, int rgb) throws IOException {
        byte[] raw = new byte[height * (width * 3 + 1)];
        for (int y = 0, i = 0; y < height; y++) {
            raw[i++] = 0;
            for (int x = 0; x < width; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            idat.write(buffer, 0, deflater.deflate(buffer));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put((byte) 8).put((byte) 2).put((byte) 0)
                .put((byte) 0).put((byte) 0).array());
        chunk(png, "IDAT", idat.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        png.write(ByteBuffer.allocate(4).putInt(data.length).array());
        png.write(name);
        png.write(data);
        png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
