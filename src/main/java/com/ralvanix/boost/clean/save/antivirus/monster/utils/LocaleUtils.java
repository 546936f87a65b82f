/*
 * Keeps the default locale only when its language is pt, en, es, it or de, and otherwise returns
 * English, so formatted date and number text follows one of those languages.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.utils;

import java.util.Locale;

public class LocaleUtils {

    public static Locale getLocale() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        if (language.equals("pt") || language.equals("en") || language.equals("es") || language.equals("it") || language.equals("de")) {
            return locale;
        }
        return Locale.ENGLISH;
    }

}
