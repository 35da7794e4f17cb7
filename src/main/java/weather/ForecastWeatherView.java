/*
 * Renders the daily arrays of a forecast answer as text, one line per day.
 */
package weather;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

/** The coming days: date, sky, and highest / lowest temperature, a line each. */
public class ForecastWeatherView extends WeatherView {
    public ForecastWeatherView(Context context, long width, long height, String coordinate, String unit) {
        super(context, width, height, coordinate, unit);
    }

    @Override
    protected void show(JSONObject forecast) throws Exception {
        JSONObject daily = forecast.getJSONObject("daily");
        JSONArray days = daily.getJSONArray("time");
        StringBuilder lines = new StringBuilder();
        // daily.time sets the count and every other daily array is read at the same index; a
        // missing or shorter array throws, and WeatherView then blanks the text.
        for (int i = 0; i < days.length(); i++) {
            if (i > 0) {
                lines.append('\n');
            }
            lines.append(days.getString(i)).append("  ")
                    .append(condition(daily.getJSONArray("weathercode").getInt(i))).append("  ")
                    .append(degrees(daily.getJSONArray("temperature_2m_max").getDouble(i))).append(" / ")
                    .append(degrees(daily.getJSONArray("temperature_2m_min").getDouble(i)));
        }
        text.setText(lines);
    }
}
