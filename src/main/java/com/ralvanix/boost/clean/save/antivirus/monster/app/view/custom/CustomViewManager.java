/*
 * Lazily creates one shared instance; the lock plus a second null check mean that concurrent first
 * calls construct only one.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.app.view.custom;

/**
 * Process-wide holder created once the SDK is up in the main process.
 */
public class CustomViewManager {
    private static CustomViewManager instance;

    private CustomViewManager() {
    }

    public static CustomViewManager getInstance() {
        if (instance == null) {
            synchronized (CustomViewManager.class) {
                if (instance == null) {
                    instance = new CustomViewManager();
                }
            }
        }
        return instance;
    }
}
