/*
 * Finds a CPU temperature in degrees by reading kernel sensor files, and remembers in MMKV, under
 * the key temp_file_path, whichever file last gave a usable number. getTempBySys first tries that
 * cached file, then walks the thermal-zone and hwmon sensor directories through
 * scanSensorDirectory, and last tries a fixed list of paths through readFromPaths. The two helpers
 * write the path that worked back into MMKV, so later calls start from it. readInfo and isNumeric
 * are shared by all of these to read a file and accept only plain digit strings. A failure along
 * the way yields 0, meaning no reading.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.cooler.util;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mmkv.MMKV;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 读取温度 从系统文件中
 */

public class TemperatureReader {


    public static int getTempBySys(Context context) {

        int cpuTemprature;
        String tempFilePath = MMKV.defaultMMKV().decodeString("temp_file_path", null);

        try {
            if (!TextUtils.isEmpty(tempFilePath)) {
                String val = readInfo(tempFilePath);
                // Only an all-digit string passes, so negative or decimal readings fall through to
                // 0 here.
                if (isNumeric(val.trim())) {
                    cpuTemprature = Integer.parseInt(val.trim());

                    // Scale the raw reading into a plausible degree range
                    while (cpuTemprature > 100)
                        cpuTemprature /= 10;
                    // Raw values come in different units: 45000 shrinks to 4500, 450, then 45. A
                    // small reading such as 15 is doubled to 30, and 5 goes to 10, 20, then 40. A
                    // reading of 0 stays 0.
                    while (cpuTemprature > 0 && cpuTemprature <= 20)
                        cpuTemprature *= 2;
                } else {
                    cpuTemprature = 0;
                }
            } else {
                cpuTemprature = 0;
            }
        } catch (Exception e) {
            // A parse failure, such as a digit string too long for an int, also counts as no
            // reading.
            cpuTemprature = 0;
        }

        if (cpuTemprature > 0) {
            return cpuTemprature;
        }

        // Reached when the cached path is missing or gave 0. The thermal zones are checked by
        // their type file, then the hwmon devices by their name file.
        cpuTemprature = scanSensorDirectory("/sys/class/thermal/", "thermal_zone", "type", "temp", context);
        if (cpuTemprature > 0) {
            return cpuTemprature;
        }

        cpuTemprature = scanSensorDirectory("/sys/class/hwmon/", "hwmon", "name", "temp1_input", context);
        if (cpuTemprature > 0) {
            return cpuTemprature;
        }

        // As a last resort, these fixed sensor paths are tried in list order, and the first usable
        // one is cached.
        ArrayList<String> allFilePaths = new ArrayList<String>();
        allFilePaths.add("/sys/class/i2c-adapter/i2c-4/4-004c/temperature");
        allFilePaths.add("/sys/devices/system/cpu/cpu0/cpufreq/cpu_temp");
        allFilePaths.add("/sys/devices/system/cpu/cpu0/cpufreq/FakeShmoo_cpu_temp");
        allFilePaths.add("/sys/devices/platform/tegra-i2c.3/i2c-4/4-004c/temperature");
        allFilePaths.add("/sys/devices/platform/omap/omap_temp_sensor.0/temperature");
        allFilePaths.add("/sys/devices/platform/tegra_tmon/temp1_input");
        allFilePaths.add("/sys/devices/platform/s5p-tmu/temperature");
        allFilePaths.add("/sys/kernel/debug/tegra_thermal/temp_tj");
        allFilePaths.add("/sys/class/hwmon/hwmon1/device/soc_temp_input");
        allFilePaths.add("/sys/class/hwmon/hwmon2/device/soc_temp_input");
        allFilePaths.add("/sys/devices/platform/s5p-tmu/curr_temp");

        try {
            // With no cached path, or one that gives no number, the fixed list is tried, and the
            // first path that works becomes the cached one.
            if (TextUtils.isEmpty(tempFilePath)) {
                cpuTemprature = readFromPaths(allFilePaths, context);
            } else {
                // This re-reads the cached path with the same scaling, and when that gives 0 or a
                // non-number, the fixed list is tried instead.
                String val = readInfo(tempFilePath);
                if (isNumeric(val.trim())) {
                    cpuTemprature = Integer.parseInt(val.trim());

                    while (cpuTemprature > 100)
                        cpuTemprature /= 10;
                    while (cpuTemprature > 0 && cpuTemprature <= 20)
                        cpuTemprature *= 2;

                    if (cpuTemprature <= 0) {
                        cpuTemprature = readFromPaths(allFilePaths, context);
                    }
                } else {
                    cpuTemprature = readFromPaths(allFilePaths, context);
                }
            }
        } catch (Exception e) {
            // An exception here keeps the value from the hwmon scan, which is at most 0 at this
            // point.
            e.printStackTrace();
        }

        // Negative values and readings of 125 or more are reported as 0, meaning no reading.
        if (cpuTemprature < 0 || cpuTemprature >= 125) {
            return 0;
        }

        return cpuTemprature;
    }


    /**
     * Returns the whole file with a newline after each line, or an empty string when the file does
     * not exist, which is why callers trim before parsing.
     */
    public static String readInfo(String fileName) {
        StringBuilder sb = new StringBuilder();
        if (new File(fileName).exists()) {
            try {
                BufferedReader reader = new BufferedReader(new FileReader(
                        new File(fileName)));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                reader.close();
            } catch (IOException e) {
                // whatever was read before the failure is returned
            }
        }

        return sb.toString();
    }

    /**
     * The pattern allows only the digits 0 to 9, so "-5" and "45.0" are rejected, and empty or
     * null input returns false.
     */
    public static final boolean isNumeric(String s) {
        if (!TextUtils.isEmpty(s)) {
            return s.matches("^[0-9]*$");
        } else
            return false;
    }


    /**
     * Scans the subdirectories of sensorDirectory whose names start with the prefix and reads each
     * one's type file. It skips the listed non-CPU sensor types and takes the first positive
     * all-digit value from the temperature file. Only the division by 10 is applied here, so a
     * reading of 15 stays 15. On success the file's path is cached in MMKV. Any exception ends the
     * scan and returns what was found so far.
     */
    private static int scanSensorDirectory(String sensorDirectory, String sensorDirectoryPrefix, String sensorTypeFileName, String sensorTempFileName, Context context) {
        int cpuTemprature = 0;
        try {
            File dir = new File(sensorDirectory);
            if (dir.exists()) {
                File[] files = dir.listFiles();
                // Sorting by name fixes the visit order, and because it compares characters,
                // thermal_zone10 comes before thermal_zone2.
                Arrays.sort(files);
                for (File f : files) {
                    if (f.isDirectory() && f.getName().startsWith(sensorDirectoryPrefix)) {
                        File typeFile = new File(f.getAbsolutePath() + File.separator + sensorTypeFileName);
                        if (typeFile.exists()) {
                            // readInfo adds a trailing newline, which is why the type names below
                            // are compared with one.
                            String sensorType = readInfo(typeFile.getAbsolutePath());
                            // Skip battery, charger and other non-CPU sensors
                            if (sensorType.equalsIgnoreCase("battery\n") ||
                                    sensorType.equalsIgnoreCase("bms\n") ||
                                    sensorType.equalsIgnoreCase("ti-charger\n") ||
                                    sensorType.equalsIgnoreCase("ti-bms\n") ||
                                    sensorType.equalsIgnoreCase("mtktswmt\n") ||
                                    sensorType.equalsIgnoreCase("mtktspmic\n") ||
                                    sensorType.equalsIgnoreCase("mtktsabb\n") ||
                                    sensorType.equalsIgnoreCase("mtktsbattery\n") ||
                                    sensorType.equalsIgnoreCase("mtktsbuck\n") ||
                                    sensorType.equalsIgnoreCase("mtktsAP\n") ||
                                    sensorType.equalsIgnoreCase("GPU-therm\n") ||
                                    sensorType.equalsIgnoreCase("MEM-therm\n") ||
                                    sensorType.equalsIgnoreCase("PLL-therm\n") ||
                                    sensorType.equalsIgnoreCase("Tboard-therm\n") ||
                                    sensorType.equalsIgnoreCase("Tboard_tegra\n") ||
                                    sensorType.equalsIgnoreCase("Tdiode_tegra\n") ||
                                    sensorType.contains("mpp2_div1") ||
                                    sensorType.equalsIgnoreCase("therm_est\n") ||
                                    sensorType.equalsIgnoreCase("emmc_therm\n") ||
                                    sensorType.startsWith("pm8") ||
                                    sensorType.equalsIgnoreCase("pa_therm\n") ||
                                    sensorType.equalsIgnoreCase("chg_therm\n") ||
                                    sensorType.equalsIgnoreCase("wchg_therm\n") ||
                                    sensorType.contains("battery") ||
                                    sensorType.contains("max77854-fuelgauge")) {
                                continue;
                            }

                            File curTempFile = new File(f.getAbsolutePath() + File.separator + sensorTempFileName);
                            if (curTempFile.exists()) {
                                String val = readInfo(curTempFile.getAbsolutePath());
                                if (isNumeric(val.trim()) && Integer.parseInt(val.trim()) > 0) {
                                    cpuTemprature = Integer.parseInt(val.trim());
                                    while (cpuTemprature > 100)
                                        cpuTemprature /= 10;

                                    // Caching this path makes the next getTempBySys call read this
                                    // file first.
                                    MMKV.defaultMMKV().encode("temp_file_path", curTempFile.getAbsolutePath());
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return cpuTemprature;
    }

    /**
     * Returns the first path in list order whose content is a positive digit string, scaled as in
     * getTempBySys, and caches that path in MMKV. It returns 0 if no path qualifies. The doubling
     * loop always ends because only positive values reach it.
     */
    private static int readFromPaths(ArrayList<String> paths, Context context) {
        int temperature = 0;
        for (String path : paths) {
            String val = readInfo(path);
            if (isNumeric(val.trim()) && Integer.parseInt(val.trim()) > 0) {
                int curRes = Integer.parseInt(val.trim());
                while (curRes > 100)
                    curRes /= 10;
                while (curRes <= 20)
                    curRes *= 2;
                if (curRes > 0) {
                    temperature = curRes;
                    MMKV.defaultMMKV().encode("temp_file_path", path);
                    break;
                }
            }
        }

        return temperature;
    }
}
