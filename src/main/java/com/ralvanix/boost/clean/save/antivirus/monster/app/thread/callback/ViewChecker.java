/*
 * A single no-argument boolean query, isViewActive.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.app.thread.callback;

public interface ViewChecker {
    boolean isViewActive();
}
