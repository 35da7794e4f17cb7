package com.jamdeo.tv;

/** Stand-in for the TV's input source selection: 257 ATV tuner, 513 DTV tuner. */
public class SourceManager extends TvServiceManager {
    private int currentInputSource = 257;

    public int getCurrentInputSource() {
        return currentInputSource;
    }

    public void setCurrentInputSource(int source) {
        currentInputSource = source;
    }
}
