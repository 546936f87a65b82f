/*
 * Estimates total and used device storage and keeps the result in static fields, which the two
 * getters return. setTotalAndUsedSize must run first; until then both getters return 0. Each run
 * rebuilds the fields from the /data partition plus each volume that StorageManager's
 * getVolumeList exposes through reflection. StatFs supplies the byte counts.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;

import com.ralvanix.boost.clean.save.antivirus.monster.ApplicationEX;

import java.io.File;
import java.lang.reflect.Method;

public class StorageUtils {

    private static long totalSize = 0;
    private static long usedSize = 0;
    private static long dataTotal = 0;
    private static long dataUsed = 0;

    /**
     * Zeroing first means a failure midway leaves partial sums from this run, not figures from an
     * earlier one.
     */
    public static void setTotalAndUsedSize() {
        totalSize = 0;
        dataTotal = 0;
        dataUsed = 0;
        usedSize = 0;
        try {
            File file = Environment.getDataDirectory();
            String primaryPath = file.getPath();
            dataTotal = getTotalBytes(primaryPath);
            dataUsed = getUsedBytes(primaryPath);
            usedSize += dataUsed;
            totalSize += dataTotal;
            Context context = ApplicationEX.getInstance().getApplicationContext();
            Object[] volumeArray = getVolumeList(context);
            // With no volume list, only the /data figures are kept, and the return also skips the
            // final clamp.
            if (volumeArray == null) {
                return;
            }
            for (Object volume : volumeArray) {
                String path = getVolumePath(volume);
                long size = getTotalBytes(path);
                long filledSize = getUsedBytes(path);
                // An emulated volume counts only when its used bytes differ from /data's and its
                // total differs by more than 524,288,000 bytes. So totals of 64,000,000,000 and
                // 63,800,000,000 are skipped as the same space.
                if (isEmulatedVolume(volume)) {
                    if (filledSize != dataUsed) {
                        if (Math.abs(size - dataTotal) > 1024 * 1024 * 500) {
                            // 两者真实的大小相差500M以上
                            totalSize += size;
                            usedSize += filledSize;
                        }
                    }
                } else if (isRemovableVolume(volume)) { // 可移除存储卡
                    // Removable volumes, like all other non-emulated volumes, are added whole.
                    totalSize += size;
                    usedSize += filledSize;
                }  else {
                    totalSize += size;
                    usedSize += filledSize;
                }
            }
            if (Build.MANUFACTURER.equals("Xiaomi")) { // 小米手机额外计入system已使用空间
                usedSize += getUsedBytes("/system");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When used exceeds total, used is reset to 99 percent of total, so a total of
        // 64,000,000,000 gives 63,360,000,000.
        if (totalSize < usedSize) {
            // 重新设定
            usedSize = totalSize - totalSize / 100;
        }
    }

    private static long getTotalBytes(String path) {
        long totalBytes = 0;
        try {
            StatFs statFs = new StatFs(path);
            // The int results are held in long variables before multiplying, so the product is
            // computed in long arithmetic.
            long blockSize = statFs.getBlockSize();
            long totalBlocks = statFs.getBlockCount();
            totalBytes = totalBlocks * blockSize;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return totalBytes;
    }

    private static long getUsedBytes(String path) {
        long usedBytes = 0;
        try {
            StatFs statFs = new StatFs(path);
            // Used bytes are total blocks minus free blocks, times the block size. A path StatFs
            // cannot read yields 0.
            usedBytes = statFs.getBlockSizeLong() * (statFs.getBlockCountLong() - statFs.getFreeBlocksLong());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return usedBytes;
    }

    private static Object[] getVolumeList(Context context) {
        if (context != null) {
            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            if (storageManager != null) {
                try {
                    // getVolumeList is found by name on the runtime class. A null context, a
                    // missing service or a failed call gives null.
                    Method method = storageManager.getClass().getMethod("getVolumeList");
                    return (Object[]) method.invoke(storageManager);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    private static String getVolumePath(Object volume) {
        String path = "";
        try {
            // Each volume helper calls a public no-argument method by name and falls back to an
            // empty path or false when the call fails.
            Method method = volume.getClass().getMethod("getPath");
            path = (String) method.invoke(volume);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    private static boolean isEmulatedVolume(Object volume) {
        try {
            Method method = volume.getClass().getMethod("isEmulated");
            return (Boolean) method.invoke(volume);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean isRemovableVolume(Object volume) {
        try {
            Method method = volume.getClass().getMethod("isRemovable");
            return (Boolean) method.invoke(volume);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static long getTotalSize() {
        return totalSize;
    }

    public static long getUsedSize() {
        return usedSize;
    }
}
