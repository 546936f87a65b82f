/*
 * Receives one Result value through onPostExecute and returns nothing.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.app.thread.callback;

public interface ResultCallback<Result> {
    void onPostExecute(Result result);
}
