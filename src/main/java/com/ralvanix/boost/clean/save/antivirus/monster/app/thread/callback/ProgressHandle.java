package com.ralvanix.boost.clean.save.antivirus.monster.app.thread.callback;

/**
 * Marks the running task that a Task is handed (ConfigurableAsyncTask).
 */
public interface ProgressHandle<Progress> {
}
