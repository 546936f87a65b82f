/*
 * Sends the install referrer under action channel_data, adding the referrer and the is_report flag
 * to the common fields. Both values are fixed at construction, so a retry sends the same pair.
 */
package android.support.sdk.core.request;

import android.content.Context;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports the install referrer (action "channel_data"); isReport is false for the first report
 * and true for the daily re-report.
 */
public class ChannelDataRequest extends EncryptedFormRequest {
    private final String referrer;
    private final boolean isReport;

    public ChannelDataRequest(Context context, String referrer, boolean isReport, int method, String url,
                              Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(context, method, url, listener, errorListener);
        this.referrer = referrer;
        this.isReport = isReport;
    }

    @Override
    protected JSONObject buildJson() throws JSONException {
        JSONObject param = baseJson("channel_data");
        // JSONObject.put removes the key for a null value, so a null referrer leaves the key out.
        param.put("referrer", referrer);
        param.put("is_report", isReport);
        return param;
    }
}
