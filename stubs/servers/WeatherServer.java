/*
 * Answers /v1/forecast with JSON for today and the next two days, built from latitude, longitude
 * and date: each day's max and min are its mean plus and minus 5, rounded to one decimal after any
 * Fahrenheit conversion, and the code is chosen from a fixed list by the rounded
 * latitude*7+longitude*3 plus day of year, with 71 swapped for 61 when the mean exceeds 2. A
 * missing or unparseable latitude or longitude gives 400.
 */
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the outside weather server (its /v1/forecast answer: current_weather and daily
 * weathercode, temperature_2m_max, temperature_2m_min), on 127.0.0.1. It has no sky to look at:
 * the weather is a climate model of latitude and season, the same for the same place and day.
 */
public class WeatherServer {
    private final HttpServer server;

    public WeatherServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v1/forecast", this::forecast);
        server.start();
    }

    /** For the player's "weather_server" preference. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void forecast(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        URI uri = exchange.getRequestURI();
        for (String pair : uri.getRawQuery() == null ? new String[0] : uri.getRawQuery().split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        byte[] body;
        int status = 200;
        try {
            double latitude = Double.parseDouble(query.get("latitude"));
            double longitude = Double.parseDouble(query.get("longitude"));
            boolean fahrenheit = "fahrenheit".equals(query.get("temperature_unit"));
            LocalDate today = LocalDate.now();
            StringBuilder days = new StringBuilder(), codes = new StringBuilder(), max = new StringBuilder(), min = new StringBuilder();
            for (int i = 0; i < 3; i++) {
                LocalDate day = today.plusDays(i);
                String sep = i == 0 ? "" : ",";
                double mean = meanTemperature(latitude, day);
                days.append(sep).append('"').append(day).append('"');
                codes.append(sep).append(code(latitude, longitude, day));
                max.append(sep).append(unit(mean + 5, fahrenheit));
                min.append(sep).append(unit(mean - 5, fahrenheit));
            }
            body = ("{\"latitude\":" + latitude + ",\"longitude\":" + longitude
                    + ",\"current_weather\":{\"temperature\":" + unit(meanTemperature(latitude, today), fahrenheit)
                    + ",\"weathercode\":" + code(latitude, longitude, today) + "},"
                    + "\"daily\":{\"time\":[" + days + "],\"weathercode\":[" + codes + "],\"temperature_2m_max\":[" + max
                    + "],\"temperature_2m_min\":[" + min + "]}}").getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 400;
            body = "{\"error\":true,\"reason\":\"latitude and longitude are required\"}".getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Warm at the equator, cold at the poles, summer in July north of it and January south. */
    private static double meanTemperature(double latitude, LocalDate day) {
        double season = Math.cos(2 * Math.PI * (day.getDayOfYear() - 196) / 365.0);
        return 28 - 0.45 * Math.abs(latitude) + Math.signum(latitude) * season * Math.abs(latitude) / 4;
    }

    private static int code(double latitude, double longitude, LocalDate day) {
        int[] codes = {0, 1, 2, 3, 45, 61, 71, 80, 95};
        int index = (int) Math.abs(Math.round(latitude * 7 + longitude * 3) + day.getDayOfYear()) % codes.length;
        return meanTemperature(latitude, day) > 2 && codes[index] == 71 ? 61 : codes[index];
    }

    private static double unit(double celsius, boolean fahrenheit) {
        return Math.round((fahrenheit ? celsius * 9 / 5 + 32 : celsius) * 10) / 10.0;
    }
}
