/*
 * Reports device memory figures and checks a ROM property. Total RAM comes from the first line of
 * /proc/meminfo and is cached in the default MMKV store under "total_memory", so the file is read
 * only when the cached value is 0 or the cache read throws. Available RAM comes live from
 * ActivityManager, and isMiui scans /system/build.prop.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.tencent.mmkv.MMKV;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class DeviceInfo {
    public DeviceInfo() {
    }

    private static long readTotalMemory() {
        long memory = 0L;

        try {
            FileReader fileReader = new FileReader("/proc/meminfo");
            BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);
            // Takes the second whitespace-separated field of the first line, which is in
            // kilobytes, so "MemTotal: 3900000 kB" gives 3,993,600,000 bytes; any failure leaves
            // 0.
            memory = Long.parseLong(bufferedReader.readLine().split("\\s+")[1]) * 1024L;
            bufferedReader.close();
            fileReader.close();
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        return memory;
    }

    public static long getTotalMemory(Context context) {
        long totalMemory;
        try {
            totalMemory = MMKV.defaultMMKV().decodeLong("total_memory", 0L);
        } catch (Exception e) {
            totalMemory = readTotalMemory();
            MMKV.defaultMMKV().encode("total_memory", totalMemory);
        }
        // A stored 0, whether never written or saved after a failed read, triggers a fresh read
        // and store on every call until a nonzero value is cached.
        if (0L == totalMemory) {
            totalMemory = readTotalMemory();
            MMKV.defaultMMKV().encode("total_memory", totalMemory);
        }
        return totalMemory;
    }

    public static long getAvailMemory(Context context) {
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.availMem;
    }

    public static boolean isMiui() {
        // From API 25 this answers false without opening the file. Below that it returns true as
        // soon as any line, lower-cased, contains the property key.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) return false;
        File buildProp = new File("/system/build.prop");

        try {
            FileReader fileReader = new FileReader(buildProp);
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) break;

                if (line.toLowerCase().contains("ro.miui.ui.version.name")) {
                    bufferedReader.close();
                    return true;
                }
            }
            bufferedReader.close();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

}
