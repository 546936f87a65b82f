package com.zenderex.task.base;

import com.zenderex.task.BackgroundScheduler;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Subclasses implement only run(); start() is final and always hands the task to
 * BackgroundScheduler.
 */
public abstract class BaseTask implements Runnable {
    protected AtomicBoolean started = new AtomicBoolean(false);

    public final void start() {
        BackgroundScheduler.run(this);
    }

}
