/*
 * Receives any number of Progress values in one varargs call.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.app.thread.callback;

public interface ProgressCallback<Progress> {
    void onProgressUpdate(Progress... values);
}
