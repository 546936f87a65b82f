/*
 * Keeps a map from slot keys to ordered lists of ids and refreshes it from a server no more than
 * once every four hours unless forced. The singleton loads the last saved reply from Prefs when it
 * is built, so lookups work before any network call. Each lookup through getPriorityList calls
 * getAdPriorityData, which returns early while the saved copy is fresh. Otherwise a background
 * thread posts the request, parses the reply with loadPriorityData and saves it with its fetch
 * time. The fetching flag allows one request at a time, and a forced call that arrives during a
 * request sets refreshPending, so scheduleRetry reruns it five seconds after that request ends.
 */
package android.support.client;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.sdk.core.prefs.Prefs;
import android.support.sdk.core.util.Crypto;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdPriorityManager {
    /**
     * Used only by scheduleRetry to post the delayed forced refresh.
     */
    private static final Handler handler = new Handler();

    private String androidId = "";
    private String packageName = "";
    private long lastFetchTime;
    /**
     * True while a request thread runs. It is claimed with compareAndSet so two callers cannot
     * both start one, and it is cleared in the thread's finally block.
     */
    private AtomicBoolean fetching = new AtomicBoolean(false);
    /**
     * Remembers a forced refresh that was asked for while a request was already running, so that
     * refresh is not lost.
     */
    private AtomicBoolean refreshPending = new AtomicBoolean(false);
    /**
     * Volatile so that a map swapped in by the request thread is seen by readers on other threads.
     */
    private volatile Map<String, List<String>> priorityMap;
    private Context context = SdkBootstrap.context;
    private int versionCode;
    private static volatile AdPriorityManager instance;


    /**
     * Double-checked locking; because instance is volatile, a thread never sees a partly built
     * object.
     */
    public static AdPriorityManager getInstance() {
        if (instance == null) {
            synchronized (AdPriorityManager.class) {//只有在instance为null时才加锁
                if (instance == null) {
                    instance = new AdPriorityManager();
                }
            }

        }
        return instance;
    }

    /**
     * Reads the version code and hands the context to Prefs before the Prefs reads below. If the
     * package lookup throws, versionCode stays 0 and Prefs.setContext is skipped.
     */
    private AdPriorityManager() {
        try {
            PackageManager packageManager = context.getPackageManager();  //获取packagemanager
            packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
            Prefs.setContext(context);
        } catch (Exception e) {
        }
        packageName = context.getPackageName();
        androidId = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
        // The network thread builds a new map and swaps it in whole, so callers never read a partial one.
        priorityMap = new ConcurrentHashMap<>();
        // Restores the last saved reply so getPriorityList has data before the first fetch
        // completes; an empty string means nothing has been saved.
        String savedData = Prefs.getString("Priority_Data", "");
        if (!TextUtils.isEmpty(savedData)) {
            loadPriorityData(savedData);
        }
    }

    protected void getAdPriorityData() {
        getAdPriorityData(false);
    }

    /**
     * force skips the four-hour freshness check but not the one-request-at-a-time rule.
     */
    protected void getAdPriorityData(boolean force) {
        if (context == null) {
            return;
        }

        long now = new Date().getTime();
        //判断四个小时内是否获取过
        try {
            lastFetchTime = Prefs.getLong("Priority_Data_Time", 0);
            // Example: with the last fetch at T, a call at T+3h gives 10,800,000 ms, which is
            // under 14,400,000, so it returns; a call at T+5h goes on. A zero fetch time or empty
            // saved data also leads to a fetch.
            if (!force && now - lastFetchTime < 4 * 3600 * 1000 && lastFetchTime > 0
                    && !TextUtils.isEmpty(Prefs.getString("Priority_Data", ""))) {
                return;
            }
        } catch (Exception ignored) {
        }

        // Only the caller that flips fetching from false to true starts a thread; a forced caller
        // that loses records itself in refreshPending instead.
        if (!fetching.compareAndSet(false, true)) {
            if (force) {
                refreshPending.set(true);
            }
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    URL url = new URL(ServerUrls.adPriority());
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setUseCaches(false);
                    conn.setReadTimeout(5000);
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    conn.connect();
                    JSONObject param = new JSONObject();
                    param.put("action", "native_ads_priority");
                    param.put("android_id", androidId);
                    param.put("pkg_name", packageName);
                    param.put("client_id", ActivationStats.getClientID());
                    param.put("api_level", Build.VERSION.SDK_INT);
                    param.put("ver", versionCode);
                    param.put("first_time", ActivationStats.getFirstServerTime());
                    param.put("first_launch", ActivationStats.getFirstLaunchTime());
                    param.put("ch", ActivationStats.getCh());
                    param.put("sub_ch", ActivationStats.getSubCh());

                    // The body is form-encoded: data holds the Crypto.encrypt output of the JSON,
                    // URL-encoded because it is a form value, and new carries the client id
                    // appended without encoding.
                    String data = "data=" + URLEncoder.encode(Crypto.encrypt(param.toString()), "UTF-8");
                    data += "&new=" + ActivationStats.getClientID();
                    OutputStream outputStream = conn.getOutputStream();
                    outputStream.write(data.getBytes());
                    outputStream.flush();
                    outputStream.close();
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = conn.getInputStream();

                        byte[] buffer = new byte[1024];
                        // Reads the whole body in 1 KB chunks until read returns -1, then decodes
                        // it as UTF-8.
                        int len = inputStream.read(buffer, 0, 1024);
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        while (len != -1) {
                            bos.write(buffer, 0, len);
                            len = inputStream.read(buffer, 0, buffer.length);
                        }
                        String result = new String(bos.toByteArray(), "UTF-8");
                        bos.close();
                        JSONObject object = new JSONObject(result);
                        // The server time is read as seconds and stored as milliseconds, so a
                        // timestamp of 1000 is saved as 1,000,000; a missing or zero value is
                        // ignored.
                        long timeStamp = object.optLong("timestamp", 0);
                        if (timeStamp > 0) {
                            ActivationStats.setLastServerTime(timeStamp * 1000);
                        }
                        int code = object.optInt("code", -1);
                        // Only code 0 updates anything. Any other code, or a missing one (-1),
                        // leaves the map and fetch time alone, so the next call tries again.
                        if (code == 0) {
                            String priorityStr = object.optString("data", "");
                            try {
                                // If decrypt throws, the raw data string is kept and used as is.
                                priorityStr = Crypto.decrypt(priorityStr);
                            } catch (Exception ignored) {
                            }
                            if (context != null) {
                                // The map is rebuilt and saved only when the reply differs from
                                // the saved copy, but the fetch time is updated either way, so the
                                // four-hour window restarts.
                                if (!Prefs.getString("Priority_Data", "").equals(priorityStr)) {
                                    loadPriorityData(priorityStr);
                                    Prefs.setString("Priority_Data", priorityStr);
                                }
                                Prefs.setLong("Priority_Data_Time", new Date().getTime());
                                Prefs.setBoolean("has_adjust_special_placement", true);
                            }
                        }
                    }
                } catch (Exception e) {
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                    // Cleared before scheduleRetry so the retried call can claim the flag.
                    fetching.set(false);
                    scheduleRetry();
                }

            }
        }).start();
    }

    /**
     * Runs after every request, whether it succeeded or not. The pending flag is cleared before
     * posting, so one deferred forced refresh is queued per recorded request.
     */
    private void scheduleRetry() {
        if (refreshPending.get()) {
            refreshPending.set(false);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getAdPriorityData(true);
                }
            }, 5000L);
        }
    }

    /**
     * Expects a JSON object whose keys map to arrays of strings: {"a":["x","","y"]} becomes a ->
     * [x, y], with empty entries dropped. The new map is filled completely and then assigned in
     * one step, so any parse error leaves the previous map in place.
     */
    private void loadPriorityData(String priorityStr) {
        if (TextUtils.isEmpty(priorityStr)) {
            return;
        }
        try {
            JSONObject priorityObject = new JSONObject(priorityStr);
            Iterator<String> iterator = priorityObject.keys();
            Map<String, List<String>> map = new ConcurrentHashMap<>();
            while (iterator.hasNext()) {
                String placementAlias = iterator.next();
                JSONArray priorityArray = priorityObject.getJSONArray(placementAlias);
                List<String> placementList = new CopyOnWriteArrayList<>();
                for (int i = 0; i < priorityArray.length(); i++) {
                    String pointId = priorityArray.getString(i);
                    if (!TextUtils.isEmpty(pointId)) {
                        placementList.add(pointId);
                    }
                }
                map.put(placementAlias, placementList);
            }
            priorityMap = map;
        } catch (Exception ignored) {
        }
    }

    public List<String> getPriorityList(String slotId) {
        return getPriorityList(slotId, true);
    }

    /**
     * Starts a refresh if one is due, then reads the current map at once, so a fetch started by
     * this call does not affect its result. When allowDefault is true and the slot has no entry,
     * it falls back to the "DEFAULT" entry; the result can still be null.
     */
    public List<String> getPriorityList(String slotId, boolean allowDefault) {
        getAdPriorityData();
        List<String> list = priorityMap.get(slotId);
        if (list == null && allowDefault) {
            list = priorityMap.get("DEFAULT");
        }
        return list;
    }
}
