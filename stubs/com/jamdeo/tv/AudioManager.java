package com.jamdeo.tv;

/** Stand-in for the TV's audio settings. */
public class AudioManager extends TvServiceManager {
    private boolean mute;
    private int volume = 20;
    private int startUpVolume = 20;

    public boolean getMuteFlag() {
        return mute;
    }

    public boolean setMuteFlag(boolean mute) {
        this.mute = mute;
        return true;
    }

    public int getVolume() {
        return volume;
    }

    public boolean setVolume(int volume) {
        this.volume = volume;
        return true;
    }

    public int getStartUpVolume() {
        return startUpVolume;
    }

    public boolean setStartUpVolume(int volume) {
        startUpVolume = volume;
        return true;
    }
}
