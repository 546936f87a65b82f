/*
 * Opens TTResultActivity directly with result_type and result_value extras and reads the texts of
 * its whole window. The first test checks types 1, 3 and 4, then that back goes to the main screen
 * when no ad card is filled. The second test puts an AdView into ApplicationEX's static
 * nativeAdCache under the ad position key while the content animation is still running, and
 * expects it to be shown in the ad container.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.clean.junk.cleaner.fast.master.R;
import com.google.android.gms.ads.AdView;
import com.ralvanix.boost.clean.save.antivirus.monster.ApplicationEX;
import com.ralvanix.boost.clean.save.antivirus.monster.AppHost;
import com.ralvanix.boost.clean.save.antivirus.monster.main.TTMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/** The result screen's texts for the types that the boost and cooler jobs don't reach, and its way back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResultScreenTest {

    /**
     * The caller's intent supplies result_value in the form each type is given here: a long byte
     * count for type 1, a string count for types 3 and 4.
     */
    private static Activity open(int type, Intent extras) {
        Intent intent = extras.setClass(RuntimeEnvironment.getApplication(), TTResultActivity.class)
                .putExtra("result_type", type).putExtra("from_adpostion", "RESULT_PHONE_BOOST");
        Activity result = Robolectric.buildActivity(TTResultActivity.class, intent).setup().get();
        // 2 s of looper time lets the content animation finish before any texts are read.
        AppHost.idle(2000);
        return result;
    }

    @Test
    public void showsEachTypesValueAndBackGoesToMain() throws Exception {
        AppHost.pauseFrames();
        String junk = AppHost.texts(open(1, new Intent().putExtra("result_value", 1572864L))
                .getWindow().getDecorView());
        // 1572864 bytes is 1.5 × 1048576, shown as "1.5" with "MB".
        assertTrue(junk, junk.contains("Junk Clean\n1.5\nMB\nCleaned\n"));
        String battery = AppHost.texts(open(3, new Intent().putExtra("result_value", "5"))
                .getWindow().getDecorView());
        assertTrue(battery, battery.contains("Battery Saver\nOptimized\n5 apps hibernated, battery life extended\n"));
        Activity notifications = open(4, new Intent().putExtra("result_value", "7"));
        String texts = AppHost.texts(notifications.getWindow().getDecorView());
        assertTrue(texts, texts.contains("\n7 notifications\nCleaned\n"));

        // The ad card never fills, so leaving takes the no-ad path straight to the main screen.
        notifications.onBackPressed();
        assertTrue(notifications.isFinishing());
        assertEquals(TTMainActivity.class, AppHost.openStarted(notifications).getClass());
    }

    @Test
    public void bannerCachedDuringTheContentAnimationIsShown() throws Exception {
        AppHost.pauseFrames();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TTResultActivity.class)
                .putExtra("result_type", 4).putExtra("result_value", "7")
                .putExtra("from_adpostion", "RESULT_PHONE_BOOST");
        Activity result = Robolectric.buildActivity(TTResultActivity.class, intent).setup().get();
        // 500 ms in, the content animation is still running when the banner is put into the cache.
        AppHost.idle(500);
        AdView banner = new AdView(result);
        // The cache key matches from_adpostion, and 3 s more lets the screen find the banner there
        // and attach it to ad_layout.
        ReflectionHelpers.<Map<String, Object>>getStaticField(ApplicationEX.class, "nativeAdCache")
                .put("RESULT_PHONE_BOOST", banner);
        AppHost.idle(3000);
        View container = result.findViewById(R.id.ad_layout);
        assertSame(container, banner.getParent());
        assertEquals(View.VISIBLE, container.getVisibility());
    }
}
