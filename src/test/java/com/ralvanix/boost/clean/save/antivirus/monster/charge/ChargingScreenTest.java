/*
 * Tests the charging screen. Before each test, MainScreenTest.startApp runs and a sticky battery
 * intent is sent reporting 42 % charging on AC. After each test, the service MainScreenTest holds
 * is destroyed. plugIn sends power-connected, checks that ChargeAssistantActivity was requested,
 * then builds that activity itself, holding the sticky intent back until setup is done. The tests
 * read the level, clock and bubbles, check that the bar's redraw loop stops on destroy, and check
 * that a server value of 0 keeps the screen from opening.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.support.client.ConfigManager;
import android.support.sdk.core.data.PrefsManager;
import android.view.View;
import android.widget.TextView;

import com.clean.junk.cleaner.fast.master.R;
import com.ralvanix.boost.clean.save.antivirus.monster.AppHost;
import com.ralvanix.boost.clean.save.antivirus.monster.charge.activity.ChargeAssistantActivity;
import com.ralvanix.boost.clean.save.antivirus.monster.main.MainScreenTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;

import java.lang.reflect.Field;
import java.util.Map;

/** The charging screen that MainService's ChargeMonitor opens when a charger is plugged in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChargingScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A level of 42 on a scale of 100 is what the screen is expected to show as "42". The charging
     * status and the AC plug mark the phone as being on a charger.
     */
    private final Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 42).putExtra(BatteryManager.EXTRA_SCALE, 100)
            .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
            .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC);

    @Before
    public void startAppOnBatteryAt42PercentCharging() throws Exception {
        MainScreenTest.startApp();
        app.sendStickyBroadcast(battery);
        // Drops the activities started so far, so that getNextStartedActivity in plugIn sees only
        // what the power broadcast starts.
        shadowOf(app).clearNextStartedActivities();
    }

    @After
    public void stopApp() {
        // Destroys the service kept by MainScreenTest, so the next test's startApp does not find
        // it still running.
        MainScreenTest.service.destroy();
    }

    /**
     * Android hands the sticky battery intent to a new receiver on the main thread after registerReceiver has
     * returned; the host calls it inside registerReceiver. So the host puts the sticky aside while the screen
     * opens and sends it again, as the device's order has it.
     */
    private ActivityController<ChargeAssistantActivity> plugIn() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        // The 100 ms idle lets the power broadcast be handled, and the started intent is then
        // matched by class name.
        AppHost.idle(100);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ChargeAssistantActivity.class.getName(), started.getComponent().getClassName());
        // The shadow's private stickyIntents map is emptied by reflection, so the receivers
        // registered during setup get no battery intent handed over inside registerReceiver.
        Field sticky = ShadowInstrumentation.class.getDeclaredField("stickyIntents");
        sticky.setAccessible(true);
        ((Map<?, ?>) sticky.get(Shadow.extract(ShadowInstrumentation.getInstrumentation()))).clear();
        ActivityController<ChargeAssistantActivity> screen =
                Robolectric.buildActivity(ChargeAssistantActivity.class, started).setup();
        // Resent after setup, the battery intent reaches the already registered receiver as a
        // later broadcast, as it would on a device.
        app.sendStickyBroadcast(battery);
        AppHost.idle(500);
        return screen;
    }

    @Test
    public void chargerOpensScreenWithLevelBubblesClockAndConfirm() throws Exception {
        ChargeAssistantActivity screen = plugIn().get();
        Thread.sleep(1500); // bubbles rise on their own thread
        AppHost.idle(100);
        AppHost.saveScreen(screen, "main-8-charging");
        assertEquals("42", ((TextView) screen.findViewById(R.id.per_txt)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.icon_flash).getVisibility());
        // paused being false means the bubble view's animation is running.
        assertFalse(((BubbleView) screen.findViewById(R.id.bubble_view)).paused);
        // The time must be two digits, a colon and two digits, such as 09:05; the date must be two
        // digits, a slash and two digits.
        assertTrue(((TextView) screen.findViewById(R.id.time_text)).getText().toString().matches("\\d\\d:\\d\\d"));
        assertTrue(((TextView) screen.findViewById(R.id.date_text)).getText().toString().matches("\\d\\d/\\d\\d"));

        // The disable icon is tapped first and the setting button second; after that the confirm
        // layout must be visible.
        screen.findViewById(R.id.img_disable_charge_ass).performClick();
        screen.findViewById(R.id.sl_setting_btn).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.charge_confirm_layout).getVisibility());
        AppHost.idle(100);
        AppHost.saveScreen(screen, "main-9-charging-confirm");
    }

    @Test
    public void destroyedScreenLeavesRoomForTheNextCharge() throws Exception {
        ActivityController<ChargeAssistantActivity> closed = plugIn();
        ChargeProgressBar bar = closed.get().findViewById(R.id.progress);
        closed.pause().stop().destroy();
        AppHost.idle(100);
        // No pending message with what 0 on the bar's handler means no further redraw is scheduled
        // after destroy.
        assertFalse("the bar's redraw loop ends with the screen", bar.handler.hasMessages(0));
        // A second plugIn must open and fill a new screen, showing that the destroyed one left
        // nothing that blocks the next charge.
        ChargeAssistantActivity next = plugIn().get();
        assertEquals("42", ((TextView) next.findViewById(R.id.per_txt)).getText().toString());
    }

    @Test
    public void remoteValueZeroTurnsTheScreenOff() {
        PrefsManager prefs = PrefsManager.getManager(app);
        // The stored config is kept and restored in finally, with an empty value written back as
        // {}, so later tests see the same parameters.
        String kept = prefs.getString("key_server_config_string", "");
        try {
            prefs.put("key_server_config_string", "{\"cs_allow_show\":0}");
            // getParamString is called after each put, as everywhere in these tests, to have
            // ConfigManager take up the stored string.
            ConfigManager.getInstance().getParamString();
            app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
            AppHost.idle(100);
            // With cs_allow_show set to 0, the power broadcast starts no activity at all.
            assertNull(shadowOf(app).getNextStartedActivity());
        } finally {
            prefs.put("key_server_config_string", kept.isEmpty() ? "{}" : kept);
            ConfigManager.getInstance().getParamString();
        }
    }
}
