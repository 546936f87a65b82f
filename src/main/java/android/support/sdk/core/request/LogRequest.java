/*
 * Uploads a batch of logged events under action log_event. The stored array text is parsed back
 * into a JSONArray, so it nests as JSON rather than as a string.
 */
package android.support.sdk.core.request;

import android.content.Context;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads logged events (action "log_event"); logsJson is the JSON array JsonUtils builds.
 */
public class LogRequest extends EncryptedFormRequest {
    private final String logsJson;

    public LogRequest(Context context, String logsJson, int method, String url,
                      Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(context, method, url, listener, errorListener);
        this.logsJson = logsJson;
    }

    @Override
    protected JSONObject buildJson() throws JSONException {
        JSONObject param = baseJson("log_event");
        // Malformed logsJson throws JSONException here, which getBody turns into
        // IllegalStateException.
        param.put("logs", new JSONArray(logsJson));
        return param;
    }
}
