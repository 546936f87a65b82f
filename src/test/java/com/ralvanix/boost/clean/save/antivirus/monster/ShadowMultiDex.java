/*
 * Replaces MultiDex.install with an empty body under Robolectric, so starting the application
 * installs and extracts nothing.
 */
package com.ralvanix.boost.clean.save.antivirus.monster;

import android.content.Context;
import android.support.multidex.MultiDex;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: the JVM loads every class itself, so there are no secondary dex files to install.
 * (MultiDex 1.0.3 does not recognise the host JVM as multidex-capable and would try to extract them.)
 */
@Implements(MultiDex.class)
public class ShadowMultiDex {
    @Implementation
    protected static void install(Context context) {
    }
}
