package com.viewsonic.vsapi;

import java.io.File;

/** Stand-in for the ViewSonic display's system service: it takes APKs to install. */
public class VSSystemManager {
    private String installed;

    /** Accepts an existing file. */
    public synchronized boolean installApp(String path) {
        if (!new File(path).isFile()) {
            return false;
        }
        installed = path;
        return true;
    }

    public synchronized String getInstalled() {
        return installed;
    }
}
