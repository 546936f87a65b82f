/*
 * Keeps the latest battery temperature from battery-changed broadcasts in a static field. It also
 * offers a temperature lookup that prefers the system sensor files, then that field, then a random
 * value. The receiver is registered only when the single instance is first requested. Until
 * getInstance has been called and a broadcast has arrived, the field stays 0.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.cooler.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.ralvanix.boost.clean.save.antivirus.monster.ApplicationEX;

import java.util.Random;

/**
 * 电池温度状态监测
 */

public class BatteryTemperatureMonitor {

    public static int temperature;

    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                // The extra is in tenths of a degree, so 312 becomes 31 after one division. A
                // missing extra gives 0, which leaves the stored value unchanged.
                int temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
                if (temp > 0) {
                    while (temp > 100) {
                        temp = temp / 10;
                    }
                }

                if (temp != 0) {
                    temperature = temp;
                }
            }
        }
    };

    private static class TemperatureMonitorHolder {
        public static BatteryTemperatureMonitor instance = new BatteryTemperatureMonitor();
    }

    public static BatteryTemperatureMonitor getInstance() {
        return TemperatureMonitorHolder.instance;
    }

    private BatteryTemperatureMonitor() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        ApplicationEX.getInstance().registerReceiver(batteryReceiver, intentFilter);
    }

    public void unRegisterReceiver() {
        ApplicationEX.getInstance().unregisterReceiver(batteryReceiver);
    }

    public static int getTemperature(Context context) {
        int temp = TemperatureReader.getTempBySys(context);
        if (temp != 0) {
            return temp;
        }

        if (temperature != 0) {
            return temperature;
        }

        // With neither source available, the result is 20 plus 0 to 9, so from 20 to 29.
        Random random = new Random();
        temp = 20 + random.nextInt(10);

        return temp;
    }
}
