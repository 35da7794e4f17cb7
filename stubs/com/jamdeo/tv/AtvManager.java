package com.jamdeo.tv;

import android.content.Context;
import android.database.Cursor;

import com.zalmevik.hotel.data.EpgDataConstants;

/** Stand-in for the TV's analog tuner; its channels are the analog rows of the EPG provider. */
public class AtvManager extends TvServiceManager {
    private final Context context;
    private int startUpChannel;
    private int currentChannel = -1;

    AtvManager(Context context) {
        this.context = context;
    }

    public int getChannelCount(String filter) {
        return count(context, "analog > 0", null);
    }

    /** Tunes to the channel at this index. */
    public synchronized int selectChannel(int index) {
        currentChannel = index;
        return 0;
    }

    public synchronized int getCurrentChannel() {
        return currentChannel;
    }

    public synchronized int getStartUpChannel() {
        return startUpChannel;
    }

    public synchronized boolean setStartUpChannel(int index, boolean save) {
        startUpChannel = index;
        return true;
    }

    static int count(Context context, String selection, String[] args) {
        Cursor cursor = context.getContentResolver().query(EpgDataConstants.Channels.CONTENT_URI,
                new String[]{"_id"}, selection, args, null);
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }
}
