/*
 * Stand-in for com.mopub.test.manager.TestManager, a library that is not published. It keeps the
 * calls the SDK makes run, and it sends nothing.
 */
package com.mopub.test.manager;

import android.content.Context;

public class TestManager {
    /** The library version; 11 and later take a log endpoint as well as the params endpoint. */
    private static final int VERSION = 11;

    private static TestManager instance;


    public static synchronized TestManager getInstance(Context context) {
        if (instance == null) {
            instance = new TestManager();
        }
        return instance;
    }

    public static int getTestVersion() {
        return VERSION;
    }

    public void init() {
    }

    public void updateData(int clientId, String channel, String subChannel, String logUrl, String paramsUrl) {
    }
}
