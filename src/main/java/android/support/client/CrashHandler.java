/*
 * Installs itself as the process-wide uncaught exception handler when first built, keeping the
 * previous handler so crashes still reach it. Each crash appends a timestamped stack trace to a
 * per-day file under the external cache directory's log folder and then deletes crash files dated
 * more than seven days back. Afterwards it delegates to the saved handler, or kills the process if
 * there was none.
 */
package android.support.client;

import android.content.Context;
import android.os.Environment;
import android.os.Process;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static volatile CrashHandler instance;
    /**
     * 2 × 1024 × 1024 = 2,097,152 bytes; the size at which a day's file starts over.
     */
    private final long maxLogSize = 2 * 1024 * 1024;
    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    protected static CrashHandler getInstance() {
        if (instance == null) {
            synchronized (CrashHandler.class) {
                if (instance == null) {
                    instance = new CrashHandler();
                }
            }
        }
        return instance;
    }

    private CrashHandler() {
        context = SdkBootstrap.context;
        // Saved before replacement so uncaughtException can chain to it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Logging failures are swallowed so the crash still reaches the previous handler or the
        // process kill.
        try {
            writeCrashLog(throwable);
            deleteExpiredLogs();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        } else {
            Process.killProcess(Process.myPid());
            System.exit(1);
        }
    }

    private void writeCrashLog(Throwable throwable) throws IOException {
        // Nothing is written unless external storage is mounted.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        String logPath = context.getExternalCacheDir().getPath() + "/log";
        File logDir = new File(logPath);
        if (!logDir.exists()) {
            if (!logDir.mkdirs()) {
                return;
            }
        }
        long currentTime = System.currentTimeMillis();
        // The yyyyMMdd name groups all crashes of one local day into one file, and
        // deleteExpiredLogs parses this prefix back.
        String fileName = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date(currentTime));
        String createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.getDefault()).format(new Date(currentTime));
        File saveFile = new File(logPath, fileName + "_crash.log");
        if (saveFile.exists() || saveFile.createNewFile()) {
            // Overwrite the day's log once it has grown too large
            boolean append = true;
            if (saveFile.length() >= maxLogSize) {
                append = false;
            }
            PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(saveFile, append)));
            pw.println(createTime);
            throwable.printStackTrace(pw);
            pw.println();
            pw.close();
        }
    }

    private void deleteExpiredLogs() throws ParseException {
        String logPath = context.getExternalCacheDir().getPath() + "/log";
        File logDir = new File(logPath);
        File[] logFiles = logDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.toLowerCase().endsWith("_crash.log");
            }
        });
        for (File f : logFiles) {
            if (f.isFile()) {
                String name = f.getName();
                // The text before the first underscore is parsed as yyyyMMdd, giving local
                // midnight of that day.
                String dateString = name.split("_")[0];
                Date date = new SimpleDateFormat("yyyyMMdd").parse(dateString);
                long delta = System.currentTimeMillis() - date.getTime();
                // 7 days = 604,800,000 ms measured from that midnight, so a file is removed once
                // more than a week has passed since the start of its day.
                if (delta > 7L * 24 * 60 * 60 * 1000) {
                    f.delete();
                }
            }
        }
    }
}
