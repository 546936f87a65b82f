/*
 * Gives the three package lists as collections. The two fixed arrays come through static methods
 * that copy them into a new HashSet on each call. The whitelist comes through a singleton that
 * passes its application Context to WhiteListDatabase.getIgnoreDBPkg. Callers can change the
 * returned sets without touching the arrays, and a HashSet keeps contains checks cheap.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.save.battery;

import android.content.Context;

import com.ralvanix.boost.clean.save.antivirus.monster.utils.WhiteListDatabase;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Packages that boost, cooler and battery saver leave alone: a fixed no-show set, a fixed set of
 * core system packages, and the whitelist read from the bundled whitelist database.
 */
public class IgnoreListManager {

    private static final String[] NO_SHOW_PKGS = {
            "com.clean.junk.cleaner.fast.master",
            "com.android.settings"
    };

    private static final String[] MUST_IGNORE_SYS_PKGS = {
            "android",
            "system",
            "com.android.systemui",
            "com.android.phone",
            "com.android.server.telecom",
            "com.android.providers.settings",
            "com.android.providers.telephony",
            "com.android.providers.contacts",
            "com.android.providers.media",
            "com.android.providers.downloads",
            "com.android.bluetooth",
            "com.android.nfc",
            "com.android.shell",
            "com.android.keychain",
            "com.android.location.fused"
    };

    private static IgnoreListManager instance;

    private final Context context;

    private IgnoreListManager(Context context) {
        // Keeping the application Context means the singleton does not hold on to the Activity or
        // Service that first asked for it.
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first call's Context is used; later arguments are ignored.
     */
    public static synchronized IgnoreListManager getInstance(Context context) {
        if (instance == null) {
            instance = new IgnoreListManager(context);
        }
        return instance;
    }

    public static Set<String> getIgnore_NoShow_Pkg() {
        // A fresh copy on each call, so changes made by one caller do not reach the next.
        return new HashSet<String>(Arrays.asList(NO_SHOW_PKGS));
    }

    public static Collection<String> getMustIgnoreSysPkg() {
        return new HashSet<String>(Arrays.asList(MUST_IGNORE_SYS_PKGS));
    }

    public Collection<String> getWhiteList() {
        return WhiteListDatabase.getIgnoreDBPkg(context);
    }
}
