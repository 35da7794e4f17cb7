package com.zalmevik.hotel.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The hotel screen and menu rotations (degrees as text), kept across restarts. */
public class ScreenRotate {
    private static final String PREFS = "hotel_screen_rotate";
    private static final String KEY_SCREEN = "screen_rotate";
    private static final String KEY_MENU = "menu_rotate";
    private static ScreenRotate instance;

    private final SharedPreferences prefs;

    private ScreenRotate(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized ScreenRotate getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenRotate(context);
        }
        return instance;
    }

    public String getScreenRotate() {
        return prefs.getString(KEY_SCREEN, "0");
    }

    public void setScreenRotate(String rotation) {
        prefs.edit().putString(KEY_SCREEN, rotation).commit();
    }

    public String getMenuRotate() {
        return prefs.getString(KEY_MENU, "0");
    }

    public void setMenuRotate(String rotation) {
        prefs.edit().putString(KEY_MENU, rotation).commit();
    }
}
