/*
 * Converts between stored language codes, display names and Locale objects, and applies the chosen
 * locale to the app's Resources. The choice is persisted in MmkvPrefs under "key_user_language" as
 * a language code such as "fr". initLanguage applies it at startup. changeUserLanguage handles a
 * picker selection: it saves the choice first and then applies it. getUserLocale and
 * getUserLanguage turn the saved code back into a display name so the picker can mark the current
 * entry.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.language.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.ralvanix.boost.clean.save.antivirus.monster.utils.MmkvPrefs;

import java.util.Locale;

//语言管理类，用于各种语言的切换配置
public class LocaleManager {

  //初始化语言设置
  public static void initLanguage(Context context) {
    try {
      Locale userLocale = Locale.getDefault();
      // "DEFAULT" is the sentinel for "never chosen". A stored code outside the branches below
      // keeps Locale.getDefault() and is not re-saved.
      String lan = MmkvPrefs.getString("key_user_language", "DEFAULT");
      if (lan.equals("DEFAULT")) {
        userLocale = Locale.getDefault();
        // On first run the device locale's language is saved; for example, a device in de_DE
        // stores "de", so later starts take the "de" branch.
        saveLanguage(userLocale);
      } else if (lan.equals("en")) {
        userLocale = new Locale("en");
      } else if (lan.equals("pt")) {
        userLocale = new Locale("pt");
      } else if (lan.equals("de")) {
        userLocale = new Locale("de");
      } else if (lan.equals("es")) {
        userLocale = new Locale("es");
      } else if (lan.equals("fr")) {
        userLocale = new Locale("fr");
      } else if (lan.equals("ru")) {
        userLocale = new Locale("ru");
      } else if (lan.equals("ja")) {
        userLocale = new Locale("ja");
      } else if (lan.equals("ko")) {
        userLocale = new Locale("ko");
      } else if (lan.equals("in")) {
        userLocale = new Locale("in");
      } else if (lan.equals("zh")) {
        userLocale = new Locale("zh");
      } else if (lan.equals("vi")) {
        userLocale = new Locale("vi");
      } else if (lan.equals("tr")) {
        userLocale = new Locale("tr");
      } else if (lan.equals("th")) {
        userLocale = new Locale("th");
      } else if (lan.equals("it")) {
        userLocale = new Locale("it");
      }
      applyLocale(context, userLocale);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Sets the locale on the Configuration object held by the Resources and pushes it back with the
   * current display metrics. Strings loaded afterwards through these resources use the new
   * language.
   */
  private static void applyLocale(Context context, Locale locale) {
    Configuration configuration = context.getResources().getConfiguration();
    Resources resources = context.getResources();
    DisplayMetrics dm = resources.getDisplayMetrics();
    configuration.locale = locale;

    resources.updateConfiguration(configuration, dm);
  }

  /**
   * Stores only the language part of the locale, so a country or variant is dropped; for example,
   * de_DE is saved as "de".
   */
  private static void saveLanguage(Locale locale) {
    String language = locale.getLanguage();
    try {
      MmkvPrefs.setString("key_user_language", language);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Maps a locale's language code to the name shown in the picker; for example, "ko" gives "한국어".
   * Any unlisted code returns the initial "English".
   */
  public static String getUserLanguage(Locale locale) {
    String userLanguage = "English";
    if (locale.getLanguage().equals("en")) {
      userLanguage = "English";
    } else if (locale.getLanguage().equals("de")) {
      userLanguage = "Deutsch"; // German
    } else if (locale.getLanguage().equals("es")) {
      userLanguage = "Español"; // Spanish
    } else if (locale.getLanguage().equals("fr")) {
      userLanguage = "Français"; // French
    } else if (locale.getLanguage().equals("pt")) {
      userLanguage = "Português"; // Portuguese
    } else if (locale.getLanguage().equals("ru")) {
      // This escaped literal must stay identical to the one in changeUserLanguage and to the
      // picker's entry, or selection and check marking stop matching.
      userLanguage = "P\u0443\u0441\u0441\u043a\u0438\u0439"; // Russian
    } else if (locale.getLanguage().equals("ja")) {
      userLanguage = "日本語"; // Japanese
    } else if (locale.getLanguage().equals("ko")) {
      userLanguage = "한국어"; // Korean
    } else if (locale.getLanguage().equals("in")) {
      userLanguage = "Indonesia"; // Indonesian
    } else if (locale.getLanguage().equals("zh")) {
      userLanguage = "繁體中文"; // Chinese
    } else if (locale.getLanguage().equals("vi")) {
      userLanguage = "Tiếng Việt"; // Vietnamese
    } else if (locale.getLanguage().equals("tr")) {
      userLanguage = "Türkçe"; // Turkish
    } else if (locale.getLanguage().equals("th")) {
      userLanguage = "ไทย"; // Thai
    } else if (locale.getLanguage().equals("it")) {
      userLanguage = "Italiano"; // Italian
    }
    return userLanguage;
  }

  /**
   * Builds a Locale directly from the stored string. Before anything is saved that string is
   * "DEFAULT", which matches no code in getUserLanguage.
   */
  public static Locale getUserLocale() {
    Locale userLocale = null;
    try {
      String lan = MmkvPrefs.getString("key_user_language", "DEFAULT");
      userLocale = new Locale(lan);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    // userLocale is null here only if reading the preference or building the Locale threw.
    if (null == userLocale) {
      userLocale = Locale.getDefault();
    }
    return userLocale;
  }

  /**
   * Reverse of getUserLanguage: turns a display name into a locale; for example, "Deutsch" gives
   * Locale.GERMAN, saved as "de". Unmatched names keep Locale.getDefault().
   */
  public static void changeUserLanguage(Context context, String lan) {
    Locale locale = Locale.getDefault();
    if (lan.equals("English")) {
      locale = Locale.ENGLISH;
    } else if (lan.equals("Português")) {
      locale = new Locale("pt");
    } else if (lan.equals("Deutsch")) {
      locale = Locale.GERMAN;
    } else if (lan.equals("Español")) {
      locale = new Locale("es");
    } else if (lan.equals("Français")) {
      locale = new Locale("fr");
    } else if (lan.equals("P\u0443\u0441\u0441\u043a\u0438\u0439")) {
      locale = new Locale("ru");
    } else if (lan.equals("日本語")) {
      locale = new Locale("ja");
    } else if (lan.equals("한국어")) {
      locale = new Locale("ko");
    } else if (lan.equals("Indonesia")) {
      locale = new Locale("in");
    } else if (lan.equals("繁體中文")) {
      locale = new Locale("zh");
    } else if (lan.equals("Tiếng Việt")) {
      locale = new Locale("vi");
    } else if (lan.equals("Türkçe")) {
      locale = new Locale("tr");
    } else if (lan.equals("ไทย")) {
      locale = new Locale("th");
    } else if (lan.equals("Italiano")) {
      locale = new Locale("it");
    }

    // Saving comes first so that the adapter's getUserLocale call, made when the list is refreshed
    // right after, already sees the new code.
    saveLanguage(locale);
    applyLocale(context, locale);
  }
}
