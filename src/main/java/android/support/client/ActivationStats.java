/*
 * Records install and usage facts (first launch time, first install version, launch count, server
 * times, channel and sub-channel) and posts them to the stats endpoint through Volley. Each value
 * is held in a static field and in PrefsManager: getters fall back to storage while the field
 * still holds its empty value, and setters write both. init must run first, because it builds the
 * request queue, starts the install referrer query in the main process and registers the receiver
 * that reloads channels after setCh or setSubCh broadcast a change. Base data is posted from
 * onUserActive until the server accepts it for the current day of the year. Channel data is posted
 * once the referrer arrives and again from rejudgeChannelData. Both posts are guarded by persisted
 * posting flags, which onServiceRestart clears.
 */
package android.support.client;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.SystemClock;
import android.support.sdk.core.request.BaseDataRequest;
import android.support.sdk.core.request.ChannelDataRequest;
import android.text.TextUtils;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivationStats {

    /**
     * Bound to the looper of the thread that first loads this class; channel-post retries are
     * delayed through it.
     */
    private static final Handler handler = new Handler();

    /**
     * Registered in init; it reloads channel and subChannel from storage whenever
     * "update_ch_action" arrives.
     */
    private static ChannelReceiver channelReceiver;
    /**
     * Built lazily by getRequestQueue on the application context, so it does not hold an activity.
     */
    private static RequestQueue requestQueue;

    // In-memory copies of the stored values
    private static String channel = "";
    private static String subChannel = "";
    /**
     * Zero means not loaded or never set; the getter then reads storage, so a value that is still
     * zero in storage is re-read on every call.
     */
    private static long firstLaunchTime = 0;
    /**
     * Milliseconds, taken from the server's seconds timestamp multiplied by 1000.
     */
    private static long firstServerTime = 0;
    /**
     * Milliseconds; setLastServerTime only lets it grow.
     */
    private static long lastServerTime = 0;
    private static int firstInstallVersion = 0;
    private static long launchNumber = 0;
    /**
     * Seconds, computed as device time minus last server time.
     */
    private static long timeOffset = 0;
    /**
     * Written only by setCountryCode.
     */
    private static String countryCode = "";
    /**
     * Null until a base post starts in this process; onServiceRestart treats null the same as
     * false.
     */
    private static Boolean basePosting = null;
    /** Whether a channel post runs in this process; onServiceRestart clears a persisted flag left without one. */
    private static boolean channelPosting = false;

    /**
     * Shared by all referrer retries; a fresh listener is made for each attempt.
     */
    private static InstallReferrerClient referrerClient = null;
    private static InstallReferrerStateListener referrerListener = null;

    /**
     * The queue is created before anything can post, and the referrer query runs only in the main
     * process so that the other processes do not report it again.
     */
    protected static void init() {
        getRequestQueue();

        if (android.support.sdk.core.util.AppUtils.isMainProcess(SdkBootstrap.context)) {
            startReferrerQuery();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("update_ch_action");
        // Initializes a broadcast for updating channel in memory, in case of value change
        channelReceiver = new ChannelReceiver();
        SdkBootstrap.context.registerReceiver(channelReceiver, filter);
    }

    /**
     * Creates the queue once, locking on RequestQueue.class so that two threads racing past the
     * first null check do not both build one.
     */
    private static RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            synchronized (RequestQueue.class) {
                if (requestQueue == null) {
                    requestQueue = Volley.newRequestQueue(SdkBootstrap.context.getApplicationContext());
                }
            }
        }
        return requestQueue;
    }

    /**
     * Update global values and activation data when app is launched (or used)
     *
     * @param activity the launch activity
     */
    public static void onAppLaunch(Activity activity) {
        // Once these values are non-zero they are never overwritten, because the getters return
        // the stored values from then on.
        if (getFirstLaunchTime() == 0) {
            setFirstLaunchTime(System.currentTimeMillis());
        }

        if (getFirstInstallVersion() == 0) {
            setFirstInstallVersion(android.support.sdk.core.util.PackageUtils.pkgVersion(SdkBootstrap.context));
        }

        // Update number of launches
        setLaunchNumber(getLaunchNumber() + 1);

        // Runs after the launch counters are saved.
        UpdateManager.getInstance().openNewAppIfInstalled(activity);
    }

    /**
     * Called when user really operates on the device.
     */
    public static void onUserActive() {
        // Repeats the first-launch bookkeeping from onAppLaunch, so either entry point records
        // these values.
        if (getFirstLaunchTime() == 0) {
            setFirstLaunchTime(System.currentTimeMillis());
        }

        if (getFirstInstallVersion() == 0) {
            setFirstInstallVersion(android.support.sdk.core.util.PackageUtils.pkgVersion(SdkBootstrap.context));
        }

        // Post base data once a day
        boolean dayReported = android.support.sdk.core.data.PrefsManager.getManager(SdkBootstrap.context).getInt("used_day_base", 0) == android.support.sdk.core.util.DateUtils.getTodayDayInYear();
        if (!dayReported) {
            // The post runs on a new thread; postBaseData is synchronized, so two such threads
            // check and set the posting flag one at a time.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    postBaseData();
                }
            }).start();
        }
    }

    /**
     * The persisted flag blocks a second post until the response or error listener clears it.
     * base_post_success is reset to false before sending, so a process that dies mid-request
     * leaves a state that onServiceRestart retries.
     */
    private static synchronized void postBaseData() {
        final android.support.sdk.core.data.PrefsManager prefs = android.support.sdk.core.data.PrefsManager.getManager(SdkBootstrap.context);
        boolean isPosting = prefs.getBoolean("is_base_posting_data", false);
        if (!isPosting) {
            prefs.put("is_base_posting_data", true);
            basePosting = true;
            android.support.sdk.core.data.PrefsManager.getManager(SdkBootstrap.context).put("base_post_success", false);
            BaseDataRequest request = new BaseDataRequest(
                    SdkBootstrap.context,
                    Request.Method.POST,
                    ServerUrls.stats(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String responseBase) {
                            try {
                                JSONObject obj = new JSONObject(responseBase);
                                // A missing field throws here, and the catch below still clears
                                // both posting flags.
                                long timestamp = obj.getLong("timestamp");
                                if (timestamp > 0) {
                                    if (getFirstServerTime() == 0) {
                                        // Seconds are converted to milliseconds, for example 1500
                                        // becomes 1500000; the first server time is written only
                                        // once.
                                        setFirstServerTime(timestamp * 1000);
                                    }
                                    // Update last response time
                                    setLastServerTime(timestamp * 1000);
                                }

                                int code = obj.getInt("code");
                                // Only code 0 marks the day as reported and the post as
                                // successful; any other code lets a later onUserActive on the same
                                // day post again.
                                if (code == 0) {
                                    android.support.sdk.core.data.PrefsManager.getManager(SdkBootstrap.context).put("used_day_base", android.support.sdk.core.util.DateUtils.getTodayDayInYear());
                                    android.support.sdk.core.data.PrefsManager.getManager(SdkBootstrap.context).put("base_post_success", true);
                                }
                                // The flags are cleared on every path, so the next post is not
                                // blocked.
                                prefs.put("is_base_posting_data", false);
                                basePosting = false;

                            } catch (Exception e) {
                                prefs.put("is_base_posting_data", false);
                                basePosting = false;
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network error clears the flags but leaves base_post_success false,
                            // so onServiceRestart retries.
                            prefs.put("is_base_posting_data", false);
                            basePosting = false;
                        }
                    }
            );

            // Volley delivers the listeners on the main thread, even though this method runs on a
            // worker thread.
            getRequestQueue().add(request);
        }
    }

    /**
     * 如果获取base接口返回的code不为0，则无法保证传base数据成功
     */
    public static void onServiceRestart() {
        // Retries only in the main process, only after a post has been attempted (the key exists),
        // only if it did not succeed, and only if no post is running in this process. The
        // persisted posting flag is cleared first because a killed process may have left it set.
        // The channel posting flag is cleared for the same reason when no channel post runs here.
        if (android.support.sdk.core.util.AppUtils.isMainProcess(SdkBootstrap.context)) {
            if (!channelPosting) {
                android.support.sdk.core.data.PrefsManager.getManager(SdkBootstrap.context).put("key_is_posting_channel", false);
            }
            // A missing key means a base post has never been attempted, so there is nothing to
            // retry.
            if (android.support.sdk.core.data.PrefsManager.getManager(SdkBootstrap.context).contains("base_post_success")) {
                boolean success = android.support.sdk.core.data.PrefsManager.getManager(SdkBootstrap.context).getBoolean("base_post_success", false);
                if (!success && (basePosting == null || !basePosting)) {
                    android.support.sdk.core.data.PrefsManager.getManager(SdkBootstrap.context).put("is_base_posting_data", false);
                    basePosting = false;
                    // onUserActive still checks the day, so a retry posts only when today has not
                    // been accepted yet.
                    onUserActive();
                }
            }
        }
    }

    private static void startReferrerQuery() {
        connectReferrer(0);
    }

    /**
     * Attempts are numbered 0, 1 and 2, each retry waits 15 seconds, and at count 3 the connection
     * is closed and the query ends.
     */
    private static void connectReferrer(final int retryCount) {
        if (retryCount >= 3) {//3次，每次延后15秒
            if (referrerClient != null) {
                referrerClient.endConnection();
            }
            return;
        }
        try {
            // The stored referrer doubles as a completion marker; once any value is saved, even an
            // empty one, no further queries start.
            if (!android.support.sdk.core.data.PrefsManager.getManager(SdkBootstrap.context).contains("key_referrer_20190225")) {
                if (referrerClient == null) {
                    // The client is reused across retries and is only closed on success or after
                    // the last attempt.
                    referrerClient = InstallReferrerClient.newBuilder(SdkBootstrap.context).build();
                }
                // A new listener per attempt, so that it retries with the current count
                referrerListener = new InstallReferrerStateListener() {
                    @Override
                    public void onInstallReferrerSetupFinished(int responseCode) {
                        switch (responseCode) {
                            // The referrer is saved before it is reported, so a failed report does
                            // not trigger another query; the report then waits one second on its
                            // own thread.
                            case InstallReferrerClient.InstallReferrerResponse.OK:
                                try {
                                    String referrer = referrerClient.getInstallReferrer().getInstallReferrer();
                                    android.support.sdk.core.data.PrefsManager.getManager(SdkBootstrap.context).put("key_referrer_20190225", referrer);
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            SystemClock.sleep(1000);
                                            reportInstallReferrer(referrer);
                                        }
                                    }).start();
                                } catch (Exception e) {
                                }
                                referrerClient.endConnection();
                                break;
                            // Every result code other than OK, including an unavailable service,
                            // schedules another attempt.
                            default:
                                // The Handler binds to the looper of the thread delivering this
                                // callback.
                                new android.os.Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        connectReferrer(retryCount + 1);
                                    }
                                }, 15 * 1000);//15秒后重试
                                break;
                        }
                    }

                    @Override
                    public void onInstallReferrerServiceDisconnected() {
                        new android.os.Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                connectReferrer(retryCount + 1);
                            }
                        }, 15 * 1000);//15秒后重试
                    }
                };
                referrerClient.startConnection(referrerListener);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Update Channels
     */
    protected static void rejudgeChannelData() {
        // A channel report is resent only when a referrer is stored, today has not been handled
        // yet, and at least 24 hours separate the first and last server responses. For example, a
        // first time of 1,000,000 ms and a last time of 87,400,000 ms differ by exactly
        // 86,400,000, which qualifies.
        int usedDay = android.support.sdk.core.data.PrefsManager.getManager(SdkBootstrap.context).getInt("used_day_channel", 0);
        String referrer = android.support.sdk.core.data.PrefsManager.getManager(SdkBootstrap.context).getString("key_referrer_20190225", "");

        long timeDiff = getLastServerTime() - getFirstServerTime();
        if (!TextUtils.isEmpty(referrer) && usedDay != android.support.sdk.core.util.DateUtils.getTodayDayInYear() && timeDiff >= 24 * 60 * 60 * 1000) {
            // The day is stored before posting, so repeated calls on the same day send nothing,
            // even if this post fails.
            android.support.sdk.core.data.PrefsManager.getManager(SdkBootstrap.context).put("used_day_channel", android.support.sdk.core.util.DateUtils.getTodayDayInYear());
            reportChannel(referrer, true);
        }
    }

    private static void reportInstallReferrer(final String referrer) {
        // isReport is false for the first referrer report and true for the daily re-check from
        // rejudgeChannelData.
        reportChannel(referrer, false);
    }

    private static void reportChannel(final String referrer, boolean isReport) {
        postChannelData(referrer, isReport, 0);
    }

    /**
     * If the persisted flag is already set, the call is dropped without scheduling a retry.
     */
    private static void postChannelData(final String referrer, final boolean isReport, final int retryCount) {
        boolean isPosting = android.support.sdk.core.data.PrefsManager.getManager(SdkBootstrap.context).getBoolean("key_is_posting_channel", false);
        if (!isPosting) {
            android.support.sdk.core.data.PrefsManager.getManager(SdkBootstrap.context).put("key_is_posting_channel", true);
            channelPosting = true;
            ChannelDataRequest request = new ChannelDataRequest(
                    SdkBootstrap.context,
                    referrer,
                    isReport,
                    Request.Method.POST,
                    ServerUrls.stats(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String responseChannel) {
                            try {
                                JSONObject obj = new JSONObject(responseChannel);

                                // Server times are updated as in postBaseData, whatever the result
                                // code.
                                long timestamp = obj.getLong("timestamp");
                                if (timestamp > 0) {
                                    if (getFirstServerTime() == 0) {
                                        setFirstServerTime(timestamp * 1000);
                                    }
                                    // Update last response time
                                    setLastServerTime(timestamp * 1000);
                                }

                                int code = obj.getInt("code");

                                if (code == 0) {
                                    // Only a code 0 response carries channel data worth parsing.
                                    android.support.sdk.core.data.ChannelData channelData = parseChannelData(obj);

                                    String ch = getCh();
                                    String sbCh = getSubCh();
                                    // Because && binds tighter than ||, this applies the change
                                    // only when the new channel's MD5 differs from the fixed
                                    // digest and either the non-null channel or the non-null
                                    // sub-channel differs from the current value.
                                    if (!"b9cfa4908a3166afa335ac1c6b1b4fa7".equalsIgnoreCase(android.support.sdk.core.util.Crypto.MD5Encode(channelData.getChannel())) &&
                                            (channelData.getChannel() != null && !channelData.getChannel().equals(ch) || (channelData.getSubCh() != null && !channelData.getSubCh().equals(sbCh)))) {
                                        // The setters ignore empty and "empty" values, so only one
                                        // of the two may actually change.
                                        setCh(channelData.getChannel());
                                        setSubCh(channelData.getSubCh());
                                        // The app listener is notified first, and then the
                                        // dependent SDK settings are refreshed.
                                        if (SdkBootstrap.channelListener != null) {
                                            SdkBootstrap.channelListener.onChannelChanged();
                                        }
                                        SdkBootstrap.updateOtherSDK();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // The finally block clears the flag on every response path,
                                // including parse failures.
                                android.support.sdk.core.data.PrefsManager.getManager(SdkBootstrap.context).put("key_is_posting_channel", false);
                                channelPosting = false;
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The flag is cleared before retrying, otherwise the scheduled call
                            // would see it still set and return. With retries at counts 0 to 2,
                            // each five seconds apart, a channel post gets at most four attempts.
                            android.support.sdk.core.data.PrefsManager.getManager(SdkBootstrap.context).put("key_is_posting_channel", false);
                            channelPosting = false;
                            if (retryCount < 3) {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        postChannelData(referrer, isReport, retryCount + 1);
                                    }
                                }, 5000);
                            }
                        }
                    }
            );

            getRequestQueue().add(request);
        }
    }

    /**
     * The msg field is decrypted with Crypto.decrypt and parsed as JSON with "ch" and "sub_ch"; a
     * missing field throws a JSONException, which the caller catches, leaving the channels
     * unchanged.
     */
    private static android.support.sdk.core.data.ChannelData parseChannelData(JSONObject obj) throws JSONException {
        String base64msg = obj.getString("msg");
        String decode_msg = android.support.sdk.core.util.Crypto.decrypt(base64msg);
        JSONObject obj_msg = new JSONObject(decode_msg);
        String channel = obj_msg.getString("ch");
        String subChannel = obj_msg.getString("sub_ch");
        android.support.sdk.core.data.ChannelData channelData = new android.support.sdk.core.data.ChannelData();
        channelData.setChannel(channel);
        channelData.setSubCh(subChannel);
        return channelData;
    }


    /**
     * Empty and "empty" are ignored. A valid value is always stored, but the broadcast is sent
     * only when it differs from the in-memory copy, so that the receivers registered by init
     * reload from storage.
     */
    protected static void setCh(String ch) {
        if (!TextUtils.isEmpty(ch) && !"empty".equalsIgnoreCase(ch)) {
            android.support.sdk.core.data.PrefsManager.getManager(SdkBootstrap.context).put("key_channel", ch);
            // Saves it on local variable stored in memory
            if (!ch.equals(channel)) {
                channel = ch;
                SdkBootstrap.context.sendBroadcast(new Intent("update_ch_action"));
            }
        }

    }

    /**
     * @return stored parent channel
     */
    public static String getCh() {
        // Both empty and "empty" count as unset here, and when nothing is stored the result
        // defaults to "gp_new".
        if ((TextUtils.isEmpty(channel) || "empty".equals(channel))) {
            channel = android.support.sdk.core.data.PrefsManager.getManager(SdkBootstrap.context).getString("key_channel", "gp_new");
        }
        return channel;
    }

    protected static void setSubCh(String sub_ch) {
        if (!TextUtils.isEmpty(sub_ch) && !"empty".equalsIgnoreCase(sub_ch)) {
            android.support.sdk.core.data.PrefsManager.getManager(SdkBootstrap.context).put("key_sub_channel", sub_ch);
            if (!sub_ch.equals(subChannel)) {
                subChannel = sub_ch;
                SdkBootstrap.context.sendBroadcast(new Intent("update_ch_action"));
            }
        }
    }

    /**
     * @return stored sub channel
     */
    public static String getSubCh() {
        // Only the empty string triggers a reload; the "empty" default stays cached once read.
        if (TextUtils.isEmpty(subChannel)) {
            subChannel = android.support.sdk.core.data.PrefsManager.getManager(SdkBootstrap.context).getString("key_sub_channel", "empty");
        }
        return subChannel;
    }

    /**
     * Update date of first launch
     *
     * @param firstLaunch the date of first launch
     */
    protected static void setFirstLaunchTime(long firstLaunch) {
        // Non-positive values are ignored, so these setters cannot reset a value to zero.
        if (firstLaunch > 0) {
            android.support.sdk.core.data.PrefsManager.getManager(SdkBootstrap.context).put("key_firstLaunch_time", firstLaunch);
            firstLaunchTime = firstLaunch;
        }
    }

    /**
     * @return time of first launch
     */
    public static long getFirstLaunchTime() {
        if (firstLaunchTime == 0) {
            firstLaunchTime = android.support.sdk.core.data.PrefsManager.getManager(SdkBootstrap.context).getLong("key_firstLaunch_time", 0);
        }
        return firstLaunchTime;
    }

    /**
     * Update time of the first server response
     *
     * @param firstRequest the server time of the first response
     */
    protected static void setFirstServerTime(long firstRequest) {
        if (firstRequest > 0) {
            android.support.sdk.core.data.PrefsManager.getManager(SdkBootstrap.context).put("key_first_server_time", firstRequest);
            firstServerTime = firstRequest;
        }
    }

    /**
     * @return server time of the first response
     */
    public static long getFirstServerTime() {
        if (firstServerTime == 0) {
            firstServerTime = android.support.sdk.core.data.PrefsManager.getManager(SdkBootstrap.context).getLong("key_first_server_time", 0);
        }
        return firstServerTime;
    }

    /**
     * Update time of the last server response
     *
     * @param lastRequest the server time of the last response
     */
    protected static void setLastServerTime(long lastRequest) {
        // The value only moves forward: with 2,000,000 stored, 1,500,000 is ignored. Accepting
        // 2,000,000 when the device clock reads 2,005,000 gives an offset of 5,000 ms, which is
        // saved as 5 seconds.
        if (lastRequest > getLastServerTime()) {
            android.support.sdk.core.data.PrefsManager.getManager(SdkBootstrap.context).put("key_last_server_time", lastRequest);
            lastServerTime = lastRequest;
            long offset = System.currentTimeMillis() - lastServerTime;
            setTimeOffset(offset / 1000);
        }
    }

    /**
     * @return server time of the last response
     */
    public static long getLastServerTime() {
        if (lastServerTime == 0) {
            lastServerTime = android.support.sdk.core.data.PrefsManager.getManager(SdkBootstrap.context).getLong("key_last_server_time", 0);
        }
        return lastServerTime;
    }

    /**
     * Saves version of the first installation
     *
     * @param version the code of installed version
     */
    protected static void setFirstInstallVersion(int version) {
        // Zero and negative versions are skipped, so a failed version lookup leaves the stored
        // value untouched.
        if (version > 0) {
            android.support.sdk.core.data.PrefsManager.getManager(SdkBootstrap.context).put("key_first_install_version", version);
            firstInstallVersion = version;
        }
    }

    /**
     * @return first version after installation
     */
    public static int getFirstInstallVersion() {
        if (firstInstallVersion == 0) {
            firstInstallVersion = android.support.sdk.core.data.PrefsManager.getManager(SdkBootstrap.context).getInt("key_first_install_version", 0);
        }
        return firstInstallVersion;
    }

    /**
     * Update number of launches
     *
     * @param number current number of launches
     */
    protected static void setLaunchNumber(long number) {
        // onAppLaunch passes the stored count plus one, so the first launch stores 1.
        if (number > 0) {
            android.support.sdk.core.data.PrefsManager.getManager(SdkBootstrap.context).put("key_launch_number", number);
            launchNumber = number;
        }
    }

    /**
     * @return number of launches
     */
    public static long getLaunchNumber() {
        if (launchNumber == 0) {
            launchNumber = android.support.sdk.core.data.PrefsManager.getManager(SdkBootstrap.context).getLong("key_launch_number", 0);
        }
        return launchNumber;
    }

    protected static void setCountryCode(String ccode) {
        if (!TextUtils.isEmpty(ccode)) {
            android.support.sdk.core.data.PrefsManager.getManager(SdkBootstrap.context).put("key_country_code", ccode);
            countryCode = ccode;
        }
    }

    /**
     * This is the only setter without a guard; a negative offset is stored when the server is
     * ahead of the device.
     */
    private static void setTimeOffset(long offset) {
        android.support.sdk.core.data.PrefsManager.getManager(SdkBootstrap.context).put("key_offset", offset);
        timeOffset = offset;
    }

    /**
     * Each process that calls init registers one of these receivers, so every such process
     * refreshes its cached channels.
     */
    private static class ChannelReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("update_ch_action".equals(action)) {
                reloadChannelsFromStore();
            }
        }
    }

    /**
     * Reload channel values from the stored preferences
     */
    private static void reloadChannelsFromStore() {
        // Unlike the getters, this reloads both values without checking the cache, falling back to
        // the same defaults.
        channel = android.support.sdk.core.data.PrefsManager.getManager(SdkBootstrap.context).getString("key_channel", "gp_new");
        subChannel = android.support.sdk.core.data.PrefsManager.getManager(SdkBootstrap.context).getString("key_sub_channel", "empty");
    }

    /**
     * Returns the client ID of the SDK(used to update data)
     *
     * @return client identification
     */
    public static int getClientID() {
        // This fixed ID is passed to TestManager.updateData as the client ID.
        return 154;
    }

    public static void onMainActivity(Activity activity, int dialogLayoutRes) {
        // The reference is read back at once, so showDialog receives the same activity that was
        // passed in.
        WeakReference<Activity> reference = new WeakReference<>(activity);
        UpdateManager.getInstance().showDialog(reference.get(), dialogLayoutRes);
    }


}
