/*
 * Checks MainService from outside its screens: its foreground notification and channel, how it
 * rebuilds the notification on a locale change, reading its installed-app map while its scan is
 * still running, and how boot broadcasts start it. Every test starts and destroys its own service
 * controller rather than using MainScreenTest's shared field. The boot test relies on wall-clock
 * sleeps, because the start window it checks is measured in real time.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ralvanix.boost.clean.save.antivirus.monster.AppHost;
import com.ralvanix.boost.clean.save.antivirus.monster.service.MainService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

import java.util.Map;

/** MainService's foreground notification and the boot start. */
@RunWith(RobolectricTestRunner.class)
public class ServiceStartTest {

    @Test
    public void mainServiceRunsInForegroundAndRebuildsItsNotificationOnLocaleChange() throws Exception {
        MainScreenTest.freshProcess();
        Application app = RuntimeEnvironment.getApplication();
        // freshProcess runs first, so the service builds its notification with new singletons.
        ServiceController<MainService> controller = AppHost.startMainService();
        ShadowService service = shadowOf(controller.get());
        Notification first = service.getLastForegroundNotification();
        // Foreground id 1001 and the ongoing flag mean the user cannot swipe the notification
        // away.
        assertEquals(1001, service.getLastForegroundNotificationId());
        assertTrue((first.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(NotificationManager.IMPORTANCE_LOW,
                manager.getNotificationChannel(first.getChannelId()).getImportance());

        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        AppHost.idle(100);
        // A different Notification object after the broadcast shows the service posted a new one
        // for the new locale. It stays in the foreground meanwhile.
        assertNotSame(first, service.getLastForegroundNotification());
        assertFalse(service.isForegroundStopped());
        controller.destroy();
    }

    /** The engine walks the installed-app map as JunkScanJob does while the service's scan still fills it. */
    @Test
    public void installedAppMapCanBeWalkedDuringTheScan() throws Exception {
        // Installing 300 apps gives the scan enough work that the walk below overlaps it.
        for (int i = 0; i < 300; i++) {
            AppHost.installApp("com.example.app" + i, "App " + i);
        }
        ServiceController<MainService> controller = AppHost.startMainService();
        Map<String, String> apps = controller.get().getInstalledAppMap();
        long end = System.currentTimeMillis() + 10000;
        do {
            // The key set is walked over and over while the scan may still be adding entries. A
            // fail-fast map iterator would throw ConcurrentModificationException here, and every
            // key must already map to a non-null value.
            for (String pkg : apps.keySet()) {
                assertNotNull(apps.get(pkg));
            }
        } while (!MainService.scanFinished && System.currentTimeMillis() < end);
        assertTrue(MainService.scanFinished);
        // app299 is the last app installed, so its presence shows the scan covered all 300.
        assertTrue(apps.containsKey("com.example.app299"));
        controller.destroy();
    }

    @Test
    public void bootBroadcastStartsMainServiceAtMostOncePer500ms() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing the recorded starts means only the starts from the broadcasts below are
        // counted.
        shadowOf(app).clearStartedServices();
        Thread.sleep(600); // the window is measured on the wall clock
        // Worked: the first broadcast starts the service at time t. The second arrives almost at
        // once, well within 500 ms, so it is ignored.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppHost.idle(100);
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());

        // Sleeping 600 ms puts the next broadcast beyond the 500 ms window, so it starts the
        // service again.
        Thread.sleep(600);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppHost.idle(100);
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
