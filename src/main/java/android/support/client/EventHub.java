/*
 * Creates an empty event map and obtains the EventLogger singleton from the application context;
 * building that logger starts the resend of stored events.
 */
package android.support.client;

import android.content.Context;
import android.support.sdk.core.model.LogEvent;

import java.util.HashMap;

public class EventHub {


    private static HashMap<String, LogEvent> logEventMap;
    private static EventLogger eventManager;

    protected static void init(Context context) {
        logEventMap = new HashMap<>();
        eventManager = EventLogger.getManager(context.getApplicationContext());

    }

}
