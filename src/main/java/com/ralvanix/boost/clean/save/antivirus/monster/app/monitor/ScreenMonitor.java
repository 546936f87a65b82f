/*
 * Seeds screenOn from PowerManager at creation, then updates it from the screen on and off
 * broadcasts while registered. Other code reads the public static flag. Only one instance is
 * registered at a time, kept in a static slot that unregister clears.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.app.monitor;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;

import com.ralvanix.boost.clean.save.antivirus.monster.lock.e.AppLockMonitor;

/**
 * Keeps screenOn current from the screen on/off broadcasts. When the screen goes off, the app lock
 * gets the chance to show its lock view for the app that was in front.
 */
public class ScreenMonitor extends BroadcastReceiver {
    /**
     * Starts true, so a read before any monitor exists assumes the screen is on.
     */
    public static boolean screenOn = true;

    @SuppressLint("StaticFieldLeak")
    private static ScreenMonitor instance;
    private final Context context;

    /**
     * Creates and registers the monitor on first use; later calls return the same instance until
     * unregister().
     */
    public static synchronized ScreenMonitor initInstance(Context context) {
        if (instance == null) {
            instance = new ScreenMonitor(context.getApplicationContext());
        }
        return instance;
    }

    private ScreenMonitor(Context context) {
        this.context = context;
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            // isInteractive replaces isScreenOn from API 20, KITKAT_WATCH. Both report whether the
            // device is awake for use.
            screenOn = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ? powerManager.isInteractive() : powerManager.isScreenOn();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(this, filter);
    }

    public void unregister() {
        synchronized (ScreenMonitor.class) {
            context.unregisterReceiver(this);
            instance = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            screenOn = true;
        } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            screenOn = false;
            // Runs after the flag is cleared, so the lock code already sees screenOn as false.
            AppLockMonitor.start().showScreenOffLockView();
        }
    }
}
