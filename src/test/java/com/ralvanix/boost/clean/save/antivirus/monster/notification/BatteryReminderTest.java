/*
 * Drives the daily battery reminder from first run to the posted notification under Robolectric.
 * firstRunAgo starts MainService and the main screen with the host clock shifted back, and
 * fireAlarm fires the pending alarm, finds the ACTION_REMIND start among the app's started
 * services and hands it to the same service controller. After that, notification 100 is checked.
 * nextAlarm both fetches the pending alarm and asserts its 15:30 time, so calling it after a fire
 * checks that the reminder was scheduled again. setUp clears the static state that a previous test
 * would leave behind, including the first-launch time and the cached config.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.SystemClock;
import android.support.client.ActivationStats;
import android.support.client.ConfigManager;
import android.support.sdk.core.data.PrefsManager;

import com.clean.junk.cleaner.fast.master.R;
import com.ralvanix.boost.clean.save.antivirus.monster.AppHost;
import com.ralvanix.boost.clean.save.antivirus.monster.main.TTMainActivity;
import com.ralvanix.boost.clean.save.antivirus.monster.save.activity.TTBatterySaveActivity;
import com.ralvanix.boost.clean.save.antivirus.monster.service.MainService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Calendar;

/**
 * The daily battery-saver reminder: MainService schedules it for 15:30; when the alarm fires it posts notification
 * 100 if apps are draining and its gates pass, and tapping it opens the battery saver.
 */
@RunWith(RobolectricTestRunner.class)
public class BatteryReminderTest {
    /**
     * Unit for first-run offsets: two of them clear the one-hour quiet window after first run, and
     * half of one does not.
     */
    private static final Duration HOUR = Duration.ofHours(1);
    private Application app;
    /**
     * Set by firstRunAgo, so fireAlarm can hand the remind intent to the same service instance
     * that scheduled the alarm; firstRunAgo must run first.
     */
    private ServiceController<MainService> service;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        AppHost.pauseFrames();
        app = RuntimeEnvironment.getApplication();
        // Each test is a fresh process on a device; the host keeps the SDK's and the notifier's statics.
        ReflectionHelpers.setStaticField(ActivationStats.class, "firstLaunchTime", 0L);
        // The notifier and config singletons are dropped so that each test builds them again
        // against its own application and prefs.
        ReflectionHelpers.setStaticField(BatterySaveNotifier.class, "instance", null);
        ReflectionHelpers.setStaticField(ConfigManager.class, "instance", null);
        ReflectionHelpers.setStaticField(PrefsManager.class, "instance", null);
        notifications = app.getSystemService(NotificationManager.class);
        // Two installed apps give the reminder something to count; the first test expects its text
        // to begin with "2 ".
        AppHost.installApp("com.example.mail", "Mail");
        AppHost.installApp("com.example.game", "Game");
    }

    @Test
    public void alarmAtHalfPastThreePostsReminderThatOpensSaver() {
        // Two hours since first run is past the quiet window, so the alarm is allowed to post.
        firstRunAgo(HOUR.multipliedBy(2));
        fireAlarm();

        Notification reminder = shadowOf(notifications).getNotification(100);
        assertNotNull(reminder);
        assertEquals(app.getString(R.string.battery_saver), reminder.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("2 "));
        // The PendingIntent's saved intent shows where a tap leads: the battery saver activity
        // with TO_MAIN set to true.
        Intent tap = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(TTBatterySaveActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("TO_MAIN", false));
        // A fired alarm must leave a new one due at 15:30 again.
        nextAlarm();
    }

    @Test
    public void noReminderWithinFirstHourAfterFirstRun() {
        // Thirty minutes is inside the first hour, so nothing is posted even though two apps are
        // installed.
        firstRunAgo(HOUR.dividedBy(2));
        fireAlarm();
        assertNull(shadowOf(notifications).getNotification(100));
        nextAlarm();
    }

    @Test
    public void noReminderAgainBeforeIntervalHasPassed() {
        // The server's config, stored before this start: remind at most every 2 days.
        PrefsManager.getManager(app).put("key_server_config_string", "{\"battery_save_notification_interval\":2}");
        firstRunAgo(HOUR.multipliedBy(2));
        fireAlarm();
        assertNotNull(shadowOf(notifications).getNotification(100));
        // Clearing the shade means the next check sees only a fresh post, not the first reminder
        // still listed.
        notifications.cancelAll();
        // Same moment, far short of two days since the first reminder, so this fire must post
        // nothing.
        fireAlarm();
        assertNull(shadowOf(notifications).getNotification(100));
    }

    /**
     * The user first ran the app (main screen) the given time ago, with MainService running. The SDK's package is
     * one that Robolectric instruments, so it reads the host's own clock, while the app's code reads the JVM's:
     * the host's clock is set to the JVM's, as on a device where both are one.
     */
    private void firstRunAgo(Duration ago) {
        // The host clock is rewound by the offset while the service and main screen start, so the
        // first run is recorded that long ago.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis() - ago.toMillis());
        service = AppHost.startMainService();
        Robolectric.buildActivity(TTMainActivity.class).setup();
        // Back to the JVM's now, so elapsed time since first run is measured from the real current
        // time.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    private ShadowAlarmManager.ScheduledAlarm nextAlarm() {
        // Peeking leaves the alarm queued; fireAlarm fires this same object.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        // Minutes since midnight, 15 × 60 + 30 = 930, so hour and minute are checked in one
        // comparison.
        assertEquals(15 * 60 + 30, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
        return alarm;
    }

    /**
     * Fires the scheduled alarm; the host hands the service intent that it starts to MainService. The app's clock is
     * the JVM's, which the host cannot move, so the alarm fires now rather than at 15:30.
     */
    private void fireAlarm() {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = nextAlarm();
        alarms.fireAlarm(alarm);
        Intent started;
        // Other started services are skipped until the remind action turns up; if none carries it,
        // the queue drains to null.
        do { // the app's own start of MainService comes first
            started = shadowOf(app).getNextStartedService();
        } while (started != null && !NotificationConstants.ACTION_REMIND.equals(started.getAction()));
        assertNotNull("the alarm starts MainService", started);
        // Delivers the remind intent as a start command with flags 0 and start id 2.
        service.withIntent(started).startCommand(0, 2);
        // Runs 100 ms of queued main-looper work so the reminder is posted before the caller looks
        // for it.
        AppHost.idle(100);
    }

}
