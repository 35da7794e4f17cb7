package com.zalmevik.hotel.data;

import android.net.Uri;

/** The TV's EPG content provider. */
public class EpgDataConstants {
    public static final String AUTHORITY = "com.jamdeo.tv.epg";

    public static class Channels {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/channels");
    }
}
