/*
 * Static helpers the Robolectric tests use to drive the app: frame pacing on the main looper,
 * starting MainService and activities, installing made-up packages, and capturing what a view
 * shows. Tests call pauseFrames in setUp and then move time with idle or their own polling.
 * Activities come back already set up through Robolectric's controllers. Nothing here keeps state
 * beyond Robolectric's own shadows.
 */
package com.ralvanix.boost.clean.save.antivirus.monster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvanix.boost.clean.save.antivirus.monster.service.MainService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The host's part of running the app under Robolectric, shared by the start example and the job tests: frame
 * timing, starting MainService (Robolectric only records startForegroundService), opening the activity that
 * another one started, letting time pass, and looking at screens.
 */
public final class AppHost {
    /**
     * 16 ms, about one frame at 60 frames per second; idle moves time in steps of this size.
     */
    private static final Duration FRAME = Duration.ofMillis(16);

    private AppHost() {
    }

    /** Frames wait for the clock instead of advancing it, so that endless animations don't keep idle() busy. */
    public static void pauseFrames() {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(FRAME);
    }

    /** Lets millis pass on the main looper frame by frame, so animations run as on a device. */
    public static void idle(long millis) {
        // Rounds up to whole frames: idle(50) runs 4 frames (64 ms), idle(500) runs 32 (512 ms),
        // and zero or less runs none.
        for (long t = 0; t < millis; t += FRAME.toMillis()) {
            shadowOf(Looper.getMainLooper()).idleFor(FRAME);
        }
    }

    public static ServiceController<MainService> startMainService() {
        // Creates the service and sends one start command, flags 0 and start id 1; the returned
        // controller lets the caller drive the rest of its lifecycle.
        return Robolectric.buildService(MainService.class).create().startCommand(0, 1);
    }

    /** Starts MainService and launches the manifest's launcher activity, as a tap on the app's icon would. */
    public static Activity launchApp() throws ClassNotFoundException {
        startMainService();
        Context app = RuntimeEnvironment.getApplication();
        // Needs a launcher activity in the manifest, which Robolectric turns into this intent.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
    }

    /** Installs a made-up app with the given label. */
    public static PackageInfo installApp(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // With no label resource, getApplicationLabel falls back to nonLocalizedLabel, so
        // PathUtils.getNameByPackage returns label for pkg.
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return info;
    }

    /** Installs a made-up app that the launcher lists. */
    public static void installLauncherApp(String pkg, String label) {
        PackageInfo info = installApp(pkg, label);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = pkg;
        // The class name is pkg + ".Main", e.g. a.b.Main for a.b; no such class has to exist.
        launcher.activityInfo.name = pkg + ".Main";
        launcher.activityInfo.applicationInfo = info.applicationInfo;
        // Queries for MAIN with the LAUNCHER category now return this entry.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
    }

    /** Opens the activity that the given one started last, as the system would, or returns null. */
    public static Activity openStarted(Activity from) throws ClassNotFoundException {
        // Takes the intent off Robolectric's record, so the same start is not opened twice.
        Intent next = shadowOf(from).getNextStartedActivity();
        // No start, or an implicit intent without a component, gives null.
        if (next == null || next.getComponent() == null) {
            return null;
        }
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Saves the activity's window as target/screens/NAME.png. */
    public static void saveScreen(Activity activity, String name) throws Exception {
        saveView(activity.getWindow().getDecorView(), name);
    }

    /** Saves a view (a dialog's or an overlay's window, say) as target/screens/NAME.png. */
    public static void saveView(View view, String name) throws Exception {
        Bitmap bitmap = picture(view);
        File dir = new File("target/screens");
        // Relative to the working directory; a file of the same name is overwritten.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** What the view draws now, as a bitmap of its size. */
    public static Bitmap picture(View view) {
        // createBitmap rejects a zero width or height, so a view not yet laid out gives a 1×1
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The texts of the shown TextViews under view, one a line. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        // Buttons are TextViews, so their labels count as well; hidden views and empty texts are
        // skipped.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth first: a child's whole subtree comes before its next sibling, after the
                // parent's own text.
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
