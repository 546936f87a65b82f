/*
 * Builds the daily activation report. It takes the common fields from baseJson under action
 * base_data and adds the first installed version and the launch count.
 */
package android.support.sdk.core.request;

import android.content.Context;
import android.support.client.ActivationStats;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The daily activation report (action "base_data").
 */
public class BaseDataRequest extends EncryptedFormRequest {

    public BaseDataRequest(Context context, int method, String url,
                           Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(context, method, url, listener, errorListener);
    }

    @Override
    protected JSONObject buildJson() throws JSONException {
        JSONObject param = baseJson("base_data");
        // Both values come from ActivationStats when Volley asks for the body, not when the
        // request is constructed.
        param.put("first_install_ver", ActivationStats.getFirstInstallVersion());
        param.put("launch_number", ActivationStats.getLaunchNumber());
        return param;
    }
}
