/*
 * Base of the SDK's Volley requests. Subclasses supply buildJson, usually starting from baseJson,
 * and getBody turns that JSON into the encrypted form body each time Volley asks for it. The
 * shared fields are read from the device, the package and ActivationStats at that moment. JSON or
 * encoding failures surface as IllegalStateException from getBody.
 */
package android.support.sdk.core.request;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.support.client.ActivationStats;
import android.support.sdk.core.util.Crypto;
import android.support.sdk.core.util.PackageUtils;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A form POST of the SDK protocol: body "data=" + URL-encoded Crypto.encrypt(JSON) + "&new=" +
 * client id. The JSON carries the device and channel fields of every SDK request plus those of the
 * subclass.
 */
abstract class EncryptedFormRequest extends StringRequest {
    protected final Context context;

    EncryptedFormRequest(Context context, int method, String url,
                         Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        // Keeps the application context, so a queued request holds no Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * The request's JSON, usually baseJson plus its own fields.
     */
    protected abstract JSONObject buildJson() throws JSONException;

    protected JSONObject baseJson(String action) throws JSONException {
        JSONObject param = new JSONObject();
        param.put("action", action);
        param.put("android_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        param.put("pkg_name", context.getPackageName());
        param.put("client_id", ActivationStats.getClientID());
        param.put("api_level", Build.VERSION.SDK_INT);
        param.put("ver", PackageUtils.pkgVersion(context));
        param.put("first_time", ActivationStats.getFirstServerTime());
        param.put("first_launch", ActivationStats.getFirstLaunchTime());
        param.put("ch", ActivationStats.getCh());
        param.put("sub_ch", ActivationStats.getSubCh());
        return param;
    }

    @Override
    public byte[] getBody() {
        try {
            // The Base64 cipher text is URL-encoded because it can contain +, / and =, which a
            // form body would otherwise misread. The client id after new= is sent unencoded.
            String body = "data=" + URLEncoder.encode(Crypto.encrypt(buildJson().toString()), "UTF-8")
                    + "&new=" + ActivationStats.getClientID();
            return body.getBytes("UTF-8");
        } catch (JSONException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String getBodyContentType() {
        return "application/x-www-form-urlencoded;charset=UTF-8";
    }
}
