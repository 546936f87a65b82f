/*
 * Serializes LogEvent rows into the JSON array text that LogRequest parses back and uploads.
 */
package android.support.sdk.core.util;

import android.support.sdk.core.model.LogEvent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * A JSON array with one object per event; the keys are the event_data column names.
     */
    public static String logEventsToJson(ArrayList<LogEvent> events) {
        JSONArray array = new JSONArray();
        try {
            for (LogEvent event : events) {
                JSONObject object = new JSONObject();
                object.put("_id", event.getId());
                object.put("name", event.getName());
                object.put("send", event.getSendTime());
                object.put("start_time", event.getStartTime());
                object.put("timing", event.getTimingTime());
                object.put("param", event.getData());
                // put with a null name, data or type drops that key, so such objects reach the
                // server without it.
                object.put("type", event.getType());
                array.put(object);
            }
        } catch (JSONException e) {
            // A JSONException ends the loop, so the returned array holds only the events added
            // before the failure.
            e.printStackTrace();
        }
        return array.toString();
    }
}
