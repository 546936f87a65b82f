/*
 * A single callback, onPreExecute, with no arguments and no result.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.app.thread.callback;

public interface PreExecuteCallback {
    void onPreExecute();
}
