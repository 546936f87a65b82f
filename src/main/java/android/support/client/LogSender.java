/*
 * Posts a JSON batch of logs through LogRequest to ServerUrls.log() on one Volley queue shared by
 * every instance, and reports the outcome through an optional LogListener. A boolean in
 * PrefsManager is set true before each send and false once the server answers or fails, and the
 * constructor resets a value left true.
 */
package android.support.client;

import android.content.Context;

import android.support.sdk.core.request.LogRequest;
import android.support.sdk.core.data.PrefsManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

public class LogSender {
    protected interface LogListener {
        void onSuccessRequest();

        void onErrorRequest();
    }
    /**
     * Static, so all LogSender instances share one queue, built once from the application context.
     */
    private static RequestQueue requestQueue;
    private LogListener listener;
    private Context context;
    LogSender(Context context) {
        getRequestQueue(context);
        this.context = context;
        // A true value here means an earlier send never finished, for example because the process
        // ended, so it is reset.
        if (PrefsManager.getManager(this.context).getBoolean("key_is_send_20190731", false)) {
            PrefsManager.getManager(this.context).put("key_is_send_20190731", false);
        }
    }

    public void sendLogOfHttp(final String logsJson) {
        // Set before the request is queued so the flag is already true while the request is in
        // flight.
        PrefsManager.getManager(context).put("key_is_send_20190731", true);
        LogRequest request = new LogRequest(context, logsJson, Request.Method.POST, ServerUrls.log(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    JSONObject status = result.getJSONObject("status");
                    int code = status.getInt("code");
                    // onSuccessRequest fires only for code 0; a nonzero code or unparsable body
                    // calls neither listener method.
                    if (code == 0) {
                        long time = status.getLong("timestamp");
                        if (time > 0) {
                            ActivationStats.setLastServerTime(time * 1000);
                        }
                        if (listener != null) {
                            listener.onSuccessRequest();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Cleared after any parsed or unparsed response, outside the try, so a JSON error
                // still resets it.
                PrefsManager.getManager(context).put("key_is_send_20190731", false);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    listener.onErrorRequest();
                }
                PrefsManager.getManager(context).put("key_is_send_20190731", false);
            }
        });
        getRequestQueue(context).add(request);
    }

    private RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            // Double-checked creation so concurrent constructors build only one queue.
            synchronized (RequestQueue.class) {
                if (requestQueue == null) {
                    requestQueue = Volley.newRequestQueue(context.getApplicationContext());
                }
            }
        }
        return requestQueue;
    }

    /**
     * May be null; both callbacks check before calling it.
     */
    public void setListener(LogListener listener) {
        this.listener = listener;
    }
}
