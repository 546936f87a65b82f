/*
 * Builds a new set of package names on each call, made of a fixed list of package names plus the
 * current default SMS app when the system reports one.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.notification_clean.whitelist;

import android.provider.Telephony;
import android.text.TextUtils;

import com.ralvanix.boost.clean.save.antivirus.monster.ApplicationEX;

import java.util.HashSet;

public class QuietWhitelist {
    public static HashSet<String> getQuietWhiteSet() {
        // A fresh set is made per call, so a caller can add or remove entries without affecting
        // other callers.
        HashSet<String> quietWhiteSet = new HashSet<>();
        quietWhiteSet.add("com.tencent.mobileqq"); // qq
        quietWhiteSet.add("com.facebook.katana"); // facebook
        quietWhiteSet.add("com.android.vending"); // google play
        quietWhiteSet.add("com.android.email"); // Email
        quietWhiteSet.add("com.tencent.mm"); // weChat
        quietWhiteSet.add("com.android.settings"); // setting
        quietWhiteSet.add("com.pinterest"); // pinterest
        quietWhiteSet.add("com.android.deskclock"); // deskclock
        quietWhiteSet.add("com.android.calendar"); // calendar
        quietWhiteSet.add("com.android.systemui"); // systemui
        quietWhiteSet.add("com.google.android.apps.plus"); // google+
        quietWhiteSet.add("com.google.android.gm"); // gmail
        quietWhiteSet.add("com.whatsapp"); // whatsapp
        quietWhiteSet.add("com.instagram.android"); // instagram
        quietWhiteSet.add("com.google.android.talk"); // google hangouts
        quietWhiteSet.add("com.yahoo.mobile.client.android.mail"); // Yahoo Mail
        quietWhiteSet.add("jp.naver.line.android"); // LINE
        quietWhiteSet.add("com.viber.voip"); // Viber
        quietWhiteSet.add("com.twitter.android"); // Twitter
        quietWhiteSet.add("com.google.android.apps.messaging");
        quietWhiteSet.add("com.clean.junk.cleaner.fast.master");

        // Looked up at call time, so a change of default SMS app shows up on the next call; a null
        // or empty result adds nothing.
        String defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(ApplicationEX.getInstance());
        if (!TextUtils.isEmpty(defaultSmsPackage)) {
            quietWhiteSet.add(defaultSmsPackage);
        }
        return quietWhiteSet;
    }
}
