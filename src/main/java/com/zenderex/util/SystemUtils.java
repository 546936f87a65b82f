/*
 * Android helpers for the cleaning engine: expanding shorthand rule paths, masking control
 * characters, listing running processes with their memory use, running a shell command, checking a
 * package's system flag, and parsing an apk file by reflection. getRunningAppList measures each
 * process through getProcessPss. On older releases it reads ps output, and when keepSystem is set
 * it checks each service with isSystemApp. The methods keep no state between calls.
 */
package com.zenderex.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Debug;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.ralvanix.boost.clean.save.antivirus.monster.utils.Logger;
import com.zenderex.scan.RunningApp;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SystemUtils
{
    public static String expandRulePath(String fullpath, String packagename)
    {
        // 规则对路径的简化处理：如果数据库找到＠1的，则替换成/android/data/package/cache/，＠2替换成/android/data/package/files,
        // 依此类推
        // 还原数据库的地址
        char first = fullpath.charAt(0);
        // Both characters are read before the @ test, so fullpath must be at least two characters
        // long or charAt throws.
        char second = fullpath.charAt(1);
        if (first == '@')
        {
            // Only 1, 2 or 3 after the @ is expanded, and any other path comes back unchanged.
            // Example: "@1/img" for package p gives "/Android/data/p/cache/img", while "@3x" gives
            // "/Android/data/p/x" because that prefix already ends in a slash.
            switch (second)
            {
                case '1':
                    StringBuilder cachePrefix = new StringBuilder();
                    cachePrefix.append("/Android/data/");
                    cachePrefix.append(packagename);
                    cachePrefix.append("/cache");
                    fullpath = new StringBuilder().append(cachePrefix)
                            .append(fullpath.substring(2, fullpath.length())).toString();
                    break;
                case '2':
                    StringBuilder filesPrefix = new StringBuilder();
                    filesPrefix.append("/Android/data/");
                    filesPrefix.append(packagename);
                    filesPrefix.append("/files");
                    fullpath = new StringBuilder().append(filesPrefix)
                            .append(fullpath.substring(2, fullpath.length())).toString();
                    break;
                case '3':
                    StringBuilder dataPrefix = new StringBuilder();
                    dataPrefix.append("/Android/data/");
                    dataPrefix.append(packagename);
                    dataPrefix.append("/");
                    fullpath = new StringBuilder().append(dataPrefix)
                            .append(fullpath.substring(2, fullpath.length())).toString();
                    break;
            }

        }
        return fullpath;

    }

    public static String filter(String str)
    {
        if (str != null && str.length() > 0)
        {

            char[] strchar =str.toCharArray();
            for (int i = 0; i < strchar.length; i++)
            {
                // Characters below 0x20 and DEL (0x7f) become spaces, so "a\tb" becomes "a b" and
                // the length never changes.
                if (strchar[i] < 0x20 || strchar[i] == 0x7f)
                {
                    strchar[i] = ' ';
                }
            }
            str = new String(strchar);
        }
        else
            return "";

        return str;
    }

    public static boolean isEmpty(String value)
    {
        return value == null || value.isEmpty();
    }

    public static ArrayList<RunningApp> getRunningAppList(final Context context, boolean keepSystem)
    {
        Process process = null;
        BufferedReader reader = null;
        DataOutputStream os = null;
        ArrayList<RunningApp> runningAppList = new ArrayList<RunningApp>();
        // From Android N on, the list is built from running services; earlier releases parse ps
        // output in the else branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            try
            {
                ActivityManager activityManager = (ActivityManager) context
                        .getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
                if (services != null)
                {
                    for (ActivityManager.RunningServiceInfo service : services)
                    {
                        // With keepSystem set, services whose process name is a system package are
                        // left out. A process name with a suffix is not found as a package and is
                        // therefore kept.
                        if (keepSystem && SystemUtils.isSystemApp(context, service.process))
                        {
                            continue;
                        }
                        RunningApp info = new RunningApp();
                        info.pid = service.pid;
                        info.processName = service.process;
                        info.packageName = service.process;
                        info.memorySize = getProcessPss(context, info.pid);
                        // Services whose memory reads as 0 are dropped. A process that hosts
                        // several services appears once per service, because entries are never
                        // merged.
                        if (info.memorySize == 0)
                            continue;
                        runningAppList.add(info);
                    }
                }
            }
            catch (Exception e)
            {

            }
        }
        else
        {
            try
            {
                // The ps output is read in the finally block. If exec fails, reader stays null,
                // the read throws and is swallowed, and an empty list is returned.
                process = Runtime.getRuntime().exec("ps");
                os = new DataOutputStream(process.getOutputStream());
                reader = new BufferedReader(
                        new InputStreamReader(process.getInputStream()));
                os.flush();
            }
            catch (Exception e)
            {

            }
            finally
            {
                // The output of ps is read to its end before waiting for ps, so a long listing
                // cannot fill the pipe and leave ps blocked
                try
                {
                    if (os != null)
                    {
                        os.close();
                    }

                    String line = null;
                    while ((line = reader.readLine()) != null)
                    {
                        try
                        {
                            // With keepSystem set, only lines starting with u0 are taken, and the
                            // line for ps itself is skipped. A line whose second column is not a
                            // number fails the pid parse and is dropped.
                            if (keepSystem
                                    && (!line.toLowerCase().startsWith("u0") || line.endsWith("ps")))
                                continue;
                            // Runs of whitespace collapse to single spaces, so columns[1] is the
                            // pid and the last column is the process name. Example: "u0_a12   1234
                            // ...  pkg.name" gives pid 1234 and the name pkg.name.
                            line = line.replaceAll("\\s+", " ");
                            RunningApp info = new RunningApp();
                            String[] columns = line.split(" ");
                            info.processName = columns[columns.length - 1];
                            info.packageName = info.processName;
                            info.pid = Integer.valueOf(columns[1]);
                            // Unlike the Android N branch, entries with zero memory are kept here.
                            info.memorySize = getProcessPss(context, info.pid);
                            runningAppList.add(info);
                        }
                        catch (Exception e)
                        {

                        }

                    }
                    reader.close();
                    process.waitFor();
                }
                catch (Exception e)
                {
                }
                if (process != null)
                {
                    process.destroy();
                }
            }
        }

        return runningAppList;
    }

    private static long getProcessPss(Context context, int pid)
    {
        Debug.MemoryInfo[] memoryInfoArray = ((ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE)).getProcessMemoryInfo(new int[]{pid});

        long memsize = 0;

        if (memoryInfoArray != null && memoryInfoArray.length > 0)
        {
            if (memoryInfoArray[0] != null)
                memsize = memoryInfoArray[0].getTotalPss() * 1024;

        }

        return memsize;
    }

    public static void execDeleteJunkWithProcess(final String command)
    {
        DataOutputStream dos = null;
        // A null or empty command returns before any shell is started.
        if (TextUtils.isEmpty(command))
            return;
        try
        {
            // The command goes to sh on standard input and is followed by exit, so the shell ends
            // and waitFor can return; the shell's output is never read.
            Process process = Runtime.getRuntime().exec("sh");
            dos = new DataOutputStream(process.getOutputStream());
            dos.write(command.getBytes());
            dos.writeBytes("\n");
            dos.writeBytes("exit\n");
            dos.flush();
            process.waitFor();
        }
        catch (Exception e)
        {
            Logger.error(e);
        }
        finally
        {
            if (dos != null)
            {
                try
                {
                    dos.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    public static boolean isSystemApp(Context context, String processName)
    {
        boolean issystem = false;
        try
        {
            // The process name is looked up as a package. A name that is not an installed package
            // makes getPackageInfo throw NameNotFoundException, and the method returns false.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(processName, 0);
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0)
            {
                issystem = true;
            }

        }
        catch (Exception e)
        {

        }

        return issystem;
    }

    // 解析安装包信息 begin
    public static class ApkInfo
    {
        public String packageName = ""; // package name read from the parsed package
        public String apkName = ""; // name resolved for the apk file
        /**
         * versionCode stays -1 and the strings stay empty when parsing never reaches their fields.
         */
        public int versionCode = -1;
        public String versionName = "";
    }

    /**
     * Parses an apk through the hidden PackageParser by reflection. apkFolder is the parent
     * path, so "/sdcard/a/x.apk" gives "/sdcard/a". A path with no slash is used as it is.
     */
    public static ApkInfo getPackageInfoFromApk(Context context, String apkPath)
    {

        ApkInfo apk = null;
        int position = apkPath.lastIndexOf("/");
        String apkFolder;
        if (position < 0)
        {
            apkFolder = apkPath;
        }
        else
        {
            apkFolder = apkPath.substring(0, apkPath.lastIndexOf("/"));
        }
        Object pkg;
        try
        {

            Class pkgParserCls = Class.forName("android.content.pm.PackageParser");
            Class[] typeArgs;
            Object[] valueArgs;
            Object pkgParser;

            // SDK 14 through 20 use the four-argument parsePackage(File, String, DisplayMetrics,
            // int) with a parser built from the apk path. LOLLIPOP and every other level,
            // including those below 14, use parsePackage(File, int) with the no-argument
            // constructor.
            switch (Build.VERSION.SDK_INT)
            {
                case Build.VERSION_CODES.ICE_CREAM_SANDWICH:
                case Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1:
                case Build.VERSION_CODES.JELLY_BEAN:
                case Build.VERSION_CODES.JELLY_BEAN_MR1:
                case Build.VERSION_CODES.JELLY_BEAN_MR2:
                case Build.VERSION_CODES.KITKAT:
                case Build.VERSION_CODES.KITKAT_WATCH:

                    typeArgs = new Class[4];
                    typeArgs[0] = File.class;
                    typeArgs[1] = String.class;
                    typeArgs[2] = DisplayMetrics.class;
                    typeArgs[3] = int.class;

                    DisplayMetrics metrics = new DisplayMetrics();
                    metrics.setToDefaults();

                    valueArgs = new Object[4];
                    valueArgs[0] = new File(apkPath);
                    valueArgs[1] = apkFolder;
                    valueArgs[2] = metrics;
                    valueArgs[3] = 1;
                    pkgParser = pkgParserCls.getConstructor(String.class)
                            .newInstance(apkPath);
                    break;
                case Build.VERSION_CODES.LOLLIPOP:
                    typeArgs = new Class[2];
                    typeArgs[0] = File.class;
                    typeArgs[1] = int.class;
                    valueArgs = new Object[2];
                    valueArgs[0] = new File(apkPath);
                    valueArgs[1] = 0;
                    pkgParser = pkgParserCls.getConstructor().newInstance();
                    break;
                default:
                    typeArgs = new Class[2];
                    typeArgs[0] = File.class;
                    typeArgs[1] = int.class;
                    valueArgs = new Object[2];
                    valueArgs[0] = new File(apkPath);
                    valueArgs[1] = 0;
                    pkgParser = pkgParserCls.getConstructor().newInstance();
                    break;

            }

            Method parsePackageMethod = pkgParserCls.getDeclaredMethod("parsePackage", typeArgs);
            if (parsePackageMethod != null && pkgParser != null)
            {
                // apk is created before the parse runs. A failure from here on returns an ApkInfo
                // holding only the fields set so far, while a failure before this point returns
                // null.
                apk = new ApkInfo();
                pkg = parsePackageMethod.invoke(pkgParser, valueArgs);

                // The package name comes from the parsed package's applicationInfo, and the
                // version fields come from mVersionName and mVersionCode, all read by reflection;
                // a missing field throws and ends the parse as described above.
                apk.packageName = ((ApplicationInfo) pkg.getClass()
                        .getDeclaredField("applicationInfo").get(pkg)).packageName;

                // apkName comes from PathUtils, not from the parsed package.
                apk.apkName = PathUtils.getApkName(context, apkPath);

                apk.versionName =
                        (String) pkg.getClass().getDeclaredField("mVersionName").get(pkg);
                apk.versionCode = (int) pkg.getClass().getDeclaredField("mVersionCode").get(pkg);

            }

        }
        catch (Throwable ex)
        {

        }
        return apk;
        // 解析安装包信息 end
    }

}
