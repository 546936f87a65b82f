package com.ralvanix.boost.clean.save.antivirus.monster.app.broadcast;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ralvanix.boost.clean.save.antivirus.monster.utils.Logger;

public class StartReceiver extends BroadcastReceiver {

    private static long lastTriggerTime = 0;

    // Lets a broadcast through only if more than 500 ms passed since the last one that got through.
    private static boolean passesRateLimit() {
        final long timeNow = System.currentTimeMillis();
        final boolean result = timeNow - lastTriggerTime > 500;
        if (result) {
            lastTriggerTime = timeNow;
        }
        return result;
    }

    protected final String className = getClass().getSimpleName();
    private String logTag = "TT Fast Cleaner";
    public StartReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        log(className + "--->onReceive()");
        // The window is static because each broadcast gets a fresh receiver instance, so an
        // instance field would reset on every call.
        if (passesRateLimit()) {
            final Intent serviceIntent = new Intent();
            serviceIntent.setComponent(new ComponentName(context.getPackageName(), "com.ralvanix.boost.clean.save.antivirus.monster.service.MainService"));
            // From Android 8.0 a background app must use startForegroundService, and the started
            // service then has to call startForeground promptly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(serviceIntent);
            } else{
                context.startService(serviceIntent);
            }
        }
    }

    protected void log(String logContent) {
        Logger.d(logTag, logContent);
    }

}
