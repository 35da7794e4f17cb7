/*
 * Renders the current_weather part of a forecast answer as two centred lines.
 */
package weather;

import android.content.Context;

import org.json.JSONObject;

/** Today's weather: the temperature now and the sky. */
public class SimpleWeatherView extends WeatherView {
    public SimpleWeatherView(Context context, long width, long height, String coordinate, String unit) {
        super(context, width, height, coordinate, unit);
    }

    @Override
    protected void show(JSONObject forecast) throws Exception {
        JSONObject now = forecast.getJSONObject("current_weather");
        // The rounded temperature with its unit goes on the first line and the sky name from
        // condition on the second.
        text.setText(degrees(now.getDouble("temperature")) + "\n" + condition(now.getInt("weathercode")));
    }
}
