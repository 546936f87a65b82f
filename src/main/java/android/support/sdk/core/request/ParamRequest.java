/*
 * Requests the server parameters under action params, adding the SDK version stored under
 * key_sdk_version.
 */
package android.support.sdk.core.request;

import android.content.Context;
import android.support.sdk.core.data.PrefsManager;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the server parameters (action "params").
 */
public class ParamRequest extends EncryptedFormRequest {

    public ParamRequest(Context context, int method, String url,
                        Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(context, method, url, listener, errorListener);
    }

    @Override
    protected JSONObject buildJson() throws JSONException {
        JSONObject param = baseJson("params");
        // Sends 0 when no version has been stored yet.
        param.put("sdk_ver", PrefsManager.getManager(context).getInt("key_sdk_version", 0));
        return param;
    }
}
