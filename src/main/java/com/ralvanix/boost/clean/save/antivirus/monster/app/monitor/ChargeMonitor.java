/*
 * Registers itself for the power-connected broadcast when created and starts
 * ChargeAssistantActivity on each plug-in. AdConfig is checked at that moment, so a changed remote
 * value applies to the next plug-in. One instance lives at a time. unregister both detaches the
 * receiver and clears the static slot, so the next initInstance registers a fresh one.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.app.monitor;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralvanix.boost.clean.save.antivirus.monster.app.config.AdConfig;
import com.ralvanix.boost.clean.save.antivirus.monster.charge.activity.ChargeAssistantActivity;

/**
 * Opens the charging screen when a charger is plugged in, unless the remote value cs_allow_show
 * turns it off with 0. Its default -1 is AdConfig's "not set", which restricts nothing.
 */
public class ChargeMonitor extends BroadcastReceiver {
    @SuppressLint("StaticFieldLeak")
    private static ChargeMonitor instance;
    private final Context context;

    /**
     * Creates and registers the monitor on first use; later calls return the same instance until
     * unregister().
     */
    public static synchronized ChargeMonitor initInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the long-lived receiver holds no Activity.
            instance = new ChargeMonitor(context.getApplicationContext());
        }
        return instance;
    }

    private ChargeMonitor(Context context) {
        this.context = context;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        context.registerReceiver(this, filter);
    }

    public void unregister() {
        synchronized (ChargeMonitor.class) {
            context.unregisterReceiver(this);
            instance = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())
                && AdConfig.getInstance().getChargeAssIsAllow() != 0) {
            Intent chargeIntent = new Intent(context, ChargeAssistantActivity.class);
            // NEW_TASK is needed because the receiving context is not an Activity.
            chargeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chargeIntent);
        }
    }
}
