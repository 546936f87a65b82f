package com.zenderex.task.base;

import com.ralvanix.boost.clean.save.antivirus.monster.app.thread.ExecutorHelper;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Subclasses implement only run(); start() is final and always hands the task to
 * ExecutorHelper.
 */
public abstract class BaseTask implements Runnable {
    protected AtomicBoolean started = new AtomicBoolean(false);

    public final void start() {
        ExecutorHelper.run(this);
    }

}
