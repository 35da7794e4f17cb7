package com.jamdeo.tv;

import android.content.Context;

/** Stand-in for the TV middleware's entry point: one manager of each kind per process. */
public class TvManager {
    private static final TvManager instance = new TvManager();

    private DtvManager dtv;
    private AtvManager atv;
    private final AudioManager audio = new AudioManager();
    private final SourceManager source = new SourceManager();
    private final SystemManager system = new SystemManager();
    private final PictureManager picture = new PictureManager();

    public static TvManager getInstance() {
        return instance;
    }

    public synchronized DtvManager getDtvManager(Context context) {
        if (dtv == null) {
            dtv = new DtvManager(context.getApplicationContext());
        }
        return dtv;
    }

    public synchronized AtvManager getAtvManager(Context context) {
        if (atv == null) {
            atv = new AtvManager(context.getApplicationContext());
        }
        return atv;
    }

    public AudioManager getAudioManager(Context context) {
        return audio;
    }

    public SourceManager getSourceManager(Context context) {
        return source;
    }

    public SystemManager getSystemManager(Context context) {
        return system;
    }

    public PictureManager getPictureManager(Context context) {
        return picture;
    }
}
