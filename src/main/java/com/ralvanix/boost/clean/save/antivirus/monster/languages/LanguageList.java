/*
 * Provides one shared, mutable list of language display names in a fixed order, filled by an
 * instance initializer of an anonymous ArrayList subclass when the class loads.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.languages;

import java.util.ArrayList;

public class LanguageList {
    public static ArrayList<String> languages = new ArrayList<String>(){
        {
            add("English");
            add("Português");
            add("Español");
            add("P\u0443\u0441\u0441\u043a\u0438\u0439");
            add("Deutsch");
            add("Français");
            add("日本語");
            add("한국어");
            add("Indonesia");
            add("繁體中文");
            add("Tiếng Việt");
            add("Türkçe");
            add("ไทย");
            add("Italiano");
        }
    };
}
