package com.jamdeo.tv;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the TV's digital tuner (standard 400 DVB-C, 600 DTMB); its channels are the digital
 * rows of the EPG provider, tuner_mode 1 being DVB-C.
 */
public class DtvManager extends TvServiceManager {
    private final Context context;
    private int standardType = 600;
    private int currentChannel = -1;
    private final Map<Integer, Integer> startUpChannels = new HashMap<>();

    DtvManager(Context context) {
        this.context = context;
    }

    public int getChannelCountByDtvType(int type) {
        return AtvManager.count(context, type == 400 ? "analog = 0 AND tuner_mode = ?" : "analog = 0 AND tuner_mode <> ?",
                new String[]{"1"});
    }

    public synchronized int getDtvStandardType() {
        return standardType;
    }

    public synchronized void setDtvStandardType(int type) {
        standardType = type;
    }

    /** Tunes to the channel with this logical number. */
    public synchronized int selectChannel(int logicNumber) {
        currentChannel = logicNumber;
        return 0;
    }

    public synchronized int getCurrentChannel() {
        return currentChannel;
    }

    public synchronized int getStartUpChannel(int type) {
        Integer index = startUpChannels.get(type);
        return index == null ? 0 : index;
    }

    public synchronized boolean setStartUpChannel(int index, boolean save, int type) {
        startUpChannels.put(type, index);
        return true;
    }
}
