/*
 * Base for the weather pages. It owns the centred TextView, the unit choice and a refresh on the
 * main thread that schedules itself again, while subclasses only turn the JSON answer into text
 * through show. Each refresh reads the server preference, downloads on a new thread and posts show
 * back to the main looper, so subclasses always draw on the UI thread. A show that throws clears
 * the text.
 */
package weather;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A weather page for the coordinate "latitude,longitude", in Celsius or, for unit "F"/"imperial",
 * Fahrenheit. setSwitchTimer fetches the forecast now and every half hour from the weather server
 * (the "weather_server" preference) until cancelTimer.
 */
public abstract class WeatherView extends RelativeLayout {
    public static final String WEATHER_SIMPLE = "weather_simple";
    public static final String WEATHER_FORECAST = "weather_forecast";
    public static final String PREF_WEATHER_SERVER = "weather_server";
    private static final String DEFAULT_SERVER = "https://api.open-meteo.com";
    /**
     * Half an hour: 30 × 60 × 1000 = 1,800,000 ms.
     */
    private static final long REFRESH_MS = 30 * 60 * 1000L;

    protected final TextView text;
    private final String coordinate;
    protected final boolean fahrenheit;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Schedules itself again after starting a fetch, whether or not that fetch succeeds, so one
     * post keeps the cycle going until it is removed.
     */
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            fetch();
            handler.postDelayed(this, REFRESH_MS);
        }
    };

    protected WeatherView(Context context, long width, long height, String coordinate, String unit) {
        super(context);
        this.coordinate = coordinate;
        // Case-insensitive; any other value, null included, means Celsius.
        fahrenheit = "F".equalsIgnoreCase(unit) || "imperial".equalsIgnoreCase(unit);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setBackgroundColor(0xFF0D1B3E);
        text = new TextView(context);
        text.setTextColor(Color.WHITE);
        // In sp: a view 300 high gets 30, and anything under 120 gets the floor of 12; width is
        // not used.
        text.setTextSize(Math.max(12, height / 10f));
        text.setGravity(Gravity.CENTER);
        LayoutParams centred = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        centred.addRule(CENTER_IN_PARENT);
        addView(text, centred);
    }

    public void setSwitchTimer() {
        // Removing first keeps repeated calls from starting a second refresh chain beside the
        // first.
        handler.removeCallbacks(refresh);
        handler.post(refresh);
    }

    public void cancelTimer() {
        // Only pending runs are removed; a download already under way still posts show when it
        // finishes.
        handler.removeCallbacks(refresh);
    }

    /** Shows the forecast answer: {"current_weather": {...}, "daily": {...}}. */
    protected abstract void show(JSONObject forecast) throws Exception;

    private void fetch() {
        // Read on each refresh, on the main thread, so a changed server is used from the next
        // fetch on.
        final String server = PreferenceManager.getDefaultSharedPreferences(getContext())
                .getString(PREF_WEATHER_SERVER, DEFAULT_SERVER);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Needs at least one comma; without one, latLon[1] throws and the catch below
                    // drops this refresh quietly. The parts are trimmed but not URL-encoded.
                    String[] latLon = coordinate.split(",");
                    URL url = new URL(server + "/v1/forecast?latitude=" + latLon[0].trim() + "&longitude=" + latLon[1].trim()
                            + "&current_weather=true&daily=weathercode,temperature_2m_max,temperature_2m_min&timezone=auto"
                            + "&temperature_unit=" + (fahrenheit ? "fahrenheit" : "celsius"));
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    final JSONObject forecast;
                    try (InputStream in = connection.getInputStream()) {
                        ByteArrayOutputStream body = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            body.write(buffer, 0, n);
                        }
                        // The whole body is buffered and decoded as UTF-8 before parsing.
                        forecast = new JSONObject(body.toString("UTF-8"));
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                show(forecast);
                            } catch (Exception e) {
                                text.setText("");
                            }
                        }
                    });
                } catch (Exception e) {
                    // the page keeps what it showed; the next refresh tries again
                }
            }
        }).start();
    }

    /** Degrees with their unit, rounded. */
    protected String degrees(double value) {
        // Math.round rounds halves upward, so 21.5 gives 22°C and -2.5 gives -2°C.
        return Math.round(value) + (fahrenheit ? "°F" : "°C");
    }

    /** The WMO weather code's plain name. */
    protected static String condition(int code) {
        // Each test catches everything above the previous bound, so codes 4 to 44 also read Fog,
        // negative codes read Cloudy, and everything past 82 reads Thunderstorm.
        if (code == 0) return "Clear";
        if (code <= 3) return "Cloudy";
        if (code <= 48) return "Fog";
        if (code <= 67) return "Rain";
        if (code <= 77) return "Snow";
        if (code <= 82) return "Showers";
        return "Thunderstorm";
    }
}
