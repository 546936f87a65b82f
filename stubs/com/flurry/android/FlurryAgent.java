/*
 * Stand-in for Flurry Analytics' com.flurry.android.FlurryAgent (not served on Maven Central).
 * It keeps the agent's state on the device only: the API key it was built with and the number of
 * open sessions; events go to the device log when logging is on, and nothing is sent anywhere.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    private static String apiKey;
    private static boolean logEnabled;
    private static int openSessions;

    public static class Builder {
        private boolean logEnabled;

        public Builder withLogEnabled(boolean enabled) {
            logEnabled = enabled;
            return this;
        }

        /**
         * Only stores the key and flag; the real build() also starts the Flurry SDK.
         */
        public void build(Context context, String key) {
            apiKey = key;
            FlurryAgent.logEnabled = logEnabled;
        }
    }

    /**
     * Sessions nest: each start needs its end, and the session is active while any is open.
     */
    public static synchronized void onStartSession(Context context) {
        openSessions++;
    }

    public static synchronized void onEndSession(Context context) {
        if (openSessions > 0) {
            openSessions--;
        }
    }

    public static synchronized boolean isSessionActive() {
        return openSessions > 0;
    }

    /**
     * Returns void here; the real logEvent overloads return a FlurryEventRecordStatus.
     */
    public static void logEvent(String eventId) {
        logEvent(eventId, new HashMap<String, String>());
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        if (apiKey == null) {
            return;
        }
        String event = eventId + " " + parameters;
        if (logEnabled) {
            Log.i(TAG, event);
        }
    }
}
