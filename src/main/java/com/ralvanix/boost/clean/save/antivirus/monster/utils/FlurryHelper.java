/*
 * Wraps the FlurryAgent analytics library. init builds the agent with its own logging off, and the
 * session methods pass straight through. logEvent sends an event at once when a session is active,
 * or otherwise tries once more 500 ms later. The send helpers either wrap one event in its own
 * start and end of session on the application context, or attach a single ad-source parameter.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.utils;

import android.content.Context;
import android.os.Handler;

import com.flurry.android.FlurryAgent;
import com.ralvanix.boost.clean.save.antivirus.monster.ApplicationEX;

import java.util.HashMap;
import java.util.Map;

public class FlurryHelper {

    public static void init(Context context) {
        // 初始化Flurry Agent
        new FlurryAgent.Builder()
                .withLogEnabled(false)
                .build(context, "YOUR_FLURRY_API_KEY");
    }

    /**
     * 统计启动事件
     */
    public static void onStartSession(Context context) {
        FlurryAgent.onStartSession(context);
    }

    /**
     * 结束统计
     */
    public static void onEndSession(Context context) {
        FlurryAgent.onEndSession(context);
    }

    public static void logEvent(final String event) {
        if (FlurryAgent.isSessionActive()) {
            FlurryAgent.logEvent(event);
        } else {
            // new Handler() binds to the calling thread's Looper, so this path needs a thread that
            // has one. The delayed send does not check the session again.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FlurryAgent.logEvent(event);
                }
            }, 500);
        }
    }

    public static void logEvent(final String event, final Map<String, String> parms) {
        if (FlurryAgent.isSessionActive()) {
            FlurryAgent.logEvent(event, parms);
        } else {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FlurryAgent.logEvent(event, parms);
                }
            }, 500);
        }
    }

    public static void sendPhonePermissionShow () {
        // Start, log and end run in this order on the application context, so the event falls
        // inside a session opened just for it.
        FlurryHelper.onStartSession(ApplicationEX.getInstance().getApplicationContext());
        FlurryHelper.logEvent("电话权限-授权展示");
        FlurryHelper.onEndSession(ApplicationEX.getInstance().getApplicationContext());
    }

    public static void sendPhonePermissionSuccuss() {
        FlurryHelper.onStartSession(ApplicationEX.getInstance().getApplicationContext());
        FlurryHelper.logEvent("电话权限-授权成功");
        FlurryHelper.onEndSession(ApplicationEX.getInstance().getApplicationContext());
    }

    public static void sendResultADType(String adType) {
        Map<String , String> params = new HashMap<>();
        params.put("广告来源", adType);
        logEvent("结果页广告", params);
    }

}
