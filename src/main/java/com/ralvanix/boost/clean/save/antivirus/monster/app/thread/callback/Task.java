/*
 * Work that gets a progress handle and varargs params and returns a Result.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.app.thread.callback;

/**
 * 后台任务
 */
public interface Task<Params, Progress, Result> {
    Result doInBackground(ProgressHandle<Progress> handle, Params... params);
}
