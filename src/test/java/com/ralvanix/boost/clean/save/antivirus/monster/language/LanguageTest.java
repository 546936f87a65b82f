/*
 * Checks the language screen opened from the main screen's drawer, using MainScreenTest's app
 * start and its foreground service. Picking German stores "de", finishes both screens, and opens a
 * new main screen in German with a new service notification. Reopening the screen shows German
 * checked, and the language survives a service restart. Picking English switches back. checkedRows
 * reads the check marks on the rows that are laid out.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.clean.junk.cleaner.fast.master.R;
import com.ralvanix.boost.clean.save.antivirus.monster.AppHost;
import com.ralvanix.boost.clean.save.antivirus.monster.language.activity.TTLanguageActivity;
import com.ralvanix.boost.clean.save.antivirus.monster.languages.LanguageList;
import com.ralvanix.boost.clean.save.antivirus.monster.main.MainScreenTest;
import com.ralvanix.boost.clean.save.antivirus.monster.main.TTMainActivity;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.MmkvPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The drawer's language screen. (Indonesian is left out: JDK 17 names it "id", Android keeps "in".) */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LanguageTest {

    @After
    public void stopApp() {
        // This destroys the service from the most recent startApp after every test, even one that
        // failed midway.
        MainScreenTest.service.destroy();
    }

    @Test
    public void tapSavesAppliesChecksAndKeepsTheLanguage() throws Exception {
        TTMainActivity main = MainScreenTest.startApp();
        // The notification is kept so it can be compared by identity after the switch.
        Notification before = shadowOf(MainScreenTest.service.get()).getLastForegroundNotification();
        main.findViewById(R.id.ll_menu_language).performClick();
        TTLanguageActivity languages = (TTLanguageActivity) AppHost.openStarted(main);
        AppHost.idle(300);
        ListView list = languages.findViewById(R.id.list_language);
        // 14 rows.
        assertEquals(14, list.getAdapter().getCount());
        // The list index doubles as adapter position and child index, which holds only while every
        // row up to German is on screen.
        int german = LanguageList.languages.indexOf("Deutsch");
        list.performItemClick(list.getChildAt(german), german, german);

        assertEquals("de", MmkvPrefs.getString("key_user_language", ""));
        assertTrue(main.isFinishing() && languages.isFinishing());
        // assertNotSame shows a new Notification was posted; it says nothing about its text.
        assertNotSame(before, shadowOf(MainScreenTest.service.get()).getLastForegroundNotification());
        // The German main screen is started by the language screen, not by the finished main.
        TTMainActivity german1 = (TTMainActivity) AppHost.openStarted(languages);
        assertEquals("de", german1.getResources().getConfiguration().locale.getLanguage());
        assertTrue(AppHost.texts(german1.getWindow().getDecorView()).contains("App-Sperre\n"));

        german1.findViewById(R.id.ll_menu_language).performClick();
        Activity again = AppHost.openStarted(german1);
        AppHost.idle(300);
        AppHost.saveScreen(again, "main-7-language");
        assertEquals("Deutsch", checkedRows(again.findViewById(R.id.list_language)));

        // The service is stopped and the app started again, so the German locale has to come from
        // saved state.
        MainScreenTest.service.destroy();
        TTMainActivity restarted = MainScreenTest.startApp();
        assertEquals("de", restarted.getResources().getConfiguration().locale.getLanguage());

        // and back to English
        restarted.findViewById(R.id.ll_menu_language).performClick();
        Activity third = AppHost.openStarted(restarted);
        AppHost.idle(300);
        ListView rows = third.findViewById(R.id.list_language);
        int english = LanguageList.languages.indexOf("English");
        rows.performItemClick(rows.getChildAt(english), english, english);
        TTMainActivity english1 = (TTMainActivity) AppHost.openStarted(third);
        assertEquals("en", english1.getResources().getConfiguration().locale.getLanguage());
        assertTrue(AppHost.texts(english1.getWindow().getDecorView()).contains("App Lock\n"));
    }

    /**
     * Only children currently laid out are scanned, so rows scrolled off screen are never counted.
     */
    private static String checkedRows(ListView list) {
        StringBuilder checked = new StringBuilder();
        // Texts of checked rows are joined with no separator, so any second checked row makes the
        // result differ from a single name.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.iv_checked).getVisibility() == View.VISIBLE) {
                checked.append(((TextView) row.findViewById(R.id.tv_language)).getText());
            }
        }
        return checked.toString();
    }
}
