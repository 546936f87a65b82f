/*
 * Fetches a JSON parameter set from a server with Volley, caches it as a string in PrefsManager,
 * and serves typed lookups from the parsed copy in config. The constructor registers a
 * USER_PRESENT receiver and fetches at once if nothing is cached; later, each screen unlock asks
 * for a refresh, throttled by refreshIntervalMs against the time of the last successful save. The
 * requesting flag keeps at most one fetch in flight, and a forced refresh that arrives meanwhile
 * is recorded in pendingRefresh and replayed five seconds after the current request ends. Each
 * response also feeds server time, country code and backup info to ActivationStats and
 * UpdateManager.
 */
package android.support.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;

import android.support.sdk.core.request.ParamRequest;
import android.support.sdk.core.util.Crypto;
import android.support.sdk.core.data.PrefsManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigManager {
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    private static volatile ConfigManager instance;
    /**
     * Created at class initialisation with no explicit looper, so delayed retries run on the
     * looper of the thread that first loads this class.
     */
    private static final Handler handler = new Handler();
    private RequestQueue requestQueue;
    private String paramString;
    private JSONObject config;
    /**
     * 4 h = 14,400,000 ms; the minimum gap between non-forced refreshes.
     */
    private long refreshIntervalMs = 4 * 60 * 60 * 1000L;
    /**
     * True from requestParams until the success or error listener runs.
     */
    private AtomicBoolean requesting = new AtomicBoolean(false);
    private AtomicBoolean pendingRefresh = new AtomicBoolean(false);
    /**
     * Read once at construction, and the constructor uses it at once, so SdkBootstrap.context must
     * be set before the first getInstance call.
     */
    private Context context = SdkBootstrap.context;

    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    private ConfigManager() {
        // The constructor runs once per process, so the receiver is registered once.
        registerUserPresentReceiver();
        refreshIfEmpty();
    }


    private void registerUserPresentReceiver() {
        BroadcastReceiver userPresentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                    tryRefreshData();
                    EventLogger.getManager(context).reissueLogEvent(context);
                    ActivationStats.rejudgeChannelData();
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(userPresentReceiver ,intentFilter);
    }

    /**
     * getParamString also reloads config from preferences, so this check both primes config and
     * decides whether a first fetch is needed.
     */
    private void refreshIfEmpty() {
        if (TextUtils.isEmpty(getParamString())) {
            tryRefreshData();
        }
    }

    protected void tryRefreshData() {
        tryRefreshData(false);
    }

    protected void tryRefreshData(boolean isForce) {
        if (!isForce) {
            // With the default 0, the gap is the whole epoch time, so the first call is never
            // throttled.
            long last = PrefsManager.getManager(context).getLong("key_server_config_last_time", 0);
            // Math.abs also throttles when the clock has moved back by less than the interval.
            if (Math.abs(System.currentTimeMillis() - last) < refreshIntervalMs) {
                return;
            } else if (!TextUtils.isEmpty(getParamString())) {
                // At the full and half hour, skip about half of the refreshes when params are already cached
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                // At minute 0 or 30, Math.random() > 0.5 holds about half the time, and the
                // refresh is then dropped; a forced call bypasses this whole block.
                if ((calendar.get(Calendar.MINUTE) == 0 || calendar.get(Calendar.MINUTE) == 30) && Math.random() > 0.5) {
                    return;
                }
            }
        }
        // Non-forced calls made during a request are simply dropped; only forced ones are
        // remembered.
        if (requesting.get()) {
            if (isForce) {
                pendingRefresh.set(true);
            }
            return;
        }
        requestParams();
    }

    private void requestParams() {
        if (requestQueue == null) {
            // Built from the application context so the queue does not hold on to the caller's
            // context.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        requesting.set(true);
        ParamRequest request = new ParamRequest(context, Request.Method.POST, ServerUrls.params() , new Response.Listener<String>() {
            @Override
            public void onResponse(final String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    JSONObject status = object.getJSONObject("status");
                    // The server timestamp is in seconds; times 1000 gives milliseconds.
                    long time = status.getLong("timestamp");
                    if (time > 0) {
                        ActivationStats.setLastServerTime(time * 1000);
                    }
                    // country_code is read without a has check, so a status lacking it throws and
                    // the catch skips saving the params.
                    String country_code = status.getString("country_code");
                    if (!TextUtils.isEmpty(country_code)) {
                        ActivationStats.setCountryCode(country_code);
                    }
                    if (status.has("backup_info")) {
                        String backupInfo = status.getString("backup_info");
                        if (!TextUtils.isEmpty(backupInfo)) {
                            UpdateManager.getInstance().update(backupInfo);
                        }
                    }
                    int code = status.getInt("code");
                    // Only code 0 saves data and records the refresh time; any other code leaves
                    // the next unlock free to retry.
                    if (code == 0) {
                        String data = object.getString("data");
                        if (status.has("encrypt") && status.getInt("encrypt") == 1) {
                            data = Crypto.decrypt(data);
                        }
                        // Compared before saveParams, and getParamString rereads the stored
                        // string, so change is true only when the new data differs from what was
                        // persisted.
                        boolean change = !data.equals(getParamString());
                        saveParams(data);
                        if (SdkBootstrap.channelListener != null) {
                            SdkBootstrap.channelListener.onServerParamRequested(change);
                        }
                        // Stamped only after a successful save, so a parse failure or decryption
                        // error does not start the 4 h throttle.
                        PrefsManager.getManager(context).put("key_server_config_last_time", System.currentTimeMillis());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // In finally so a malformed response still clears the flag and lets a pending
                    // forced refresh run.
                    requesting.set(false);
                    retryPendingRefresh();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                requesting.set(false);
                retryPendingRefresh();
            }
        });
        requesting.set(true);
        requestQueue.add(request);
    }

    /**
     * Clears the flag before posting, so several forced calls during one request collapse into one
     * retry.
     */
    private void retryPendingRefresh() {
        if (pendingRefresh.get()) {
            pendingRefresh.set(false);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tryRefreshData(true);
                }
            }, 5000);
        }
    }
    
    /**
     * Rereads preferences on each call; if the string does not parse, config keeps its previous
     * value.
     */
    public String getParamString() {
        paramString = PrefsManager.getManager(context).getString("key_server_config_string", "");
        try {
            config = new JSONObject(paramString);
        } catch (Exception e) { 
        }
        return paramString;
    }

    private void saveParams(String params) throws JSONException {
        // Parsed first, so invalid JSON throws before paramString or preferences change.
        config = new JSONObject(params);
        paramString = params;
        PrefsManager.getManager(context).put("key_server_config_string", params);
    }

    /**
     * Catching Throwable covers a missing key, a wrong type and a config that was never parsed,
     * all of which return defaultValue.
     */
    public int getInt(String key, int defaultValue) {
        try {
            return config.getInt(key);
        } catch (Throwable e) {
        }
        return defaultValue;
    }

    public long getLong(String key, long defaultValue) {
        try {
            return config.getLong(key);
        } catch (Throwable e) {
        }
        return defaultValue;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        try {
            return config.getBoolean(key);
        } catch (Throwable e) {
        }
        return defaultValue;
    }

    public JSONObject getJSONObject(String key, JSONObject defaultValue) {
        try {
            return config.getJSONObject(key);
        } catch (Throwable e) {
        }
        return defaultValue;
    }
}
