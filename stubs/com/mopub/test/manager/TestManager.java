/*
 * Stand-in for com.mopub.test.manager.TestManager, a library that is not published. It keeps the
 * client id, channel and endpoints the SDK hands it; it sends nothing.
 */
package com.mopub.test.manager;

import android.content.Context;

public class TestManager {
    /** The library version; 11 and later take a log endpoint as well as the params endpoint. */
    private static final int VERSION = 11;

    private static TestManager instance;

    private final Context context;
    private boolean initialized;
    private int clientId;
    private String channel;
    private String subChannel;
    private String logUrl;
    private String paramsUrl;

    private TestManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized TestManager getInstance(Context context) {
        if (instance == null) {
            instance = new TestManager(context);
        }
        return instance;
    }

    public static int getTestVersion() {
        return VERSION;
    }

    public void init() {
        initialized = true;
    }

    public void updateData(int clientId, String channel, String subChannel, String logUrl, String paramsUrl) {
        this.clientId = clientId;
        this.channel = channel;
        this.subChannel = subChannel;
        this.logUrl = logUrl;
        this.paramsUrl = paramsUrl;
    }
}
