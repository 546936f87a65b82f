/*
 * Offers three ways to run a Runnable: on a thread pool built from the constructor's sizes and
 * priority, delayed on the main thread through a Handler on the main Looper, or on the
 * SerialTaskThread started in the constructor. The pool's queue is unbounded, so once coreSize
 * threads are busy, new tasks wait in the queue instead of adding threads.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.app.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池、主线程延时任务与串行队列
 */
public class TaskExecutor {
    private final ThreadPoolExecutor pool;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final SerialTaskThread queue = new SerialTaskThread("serial-task-thread");

    public TaskExecutor(int coreSize, int maxSize, int priority) {
        pool = new ThreadPoolExecutor(coreSize, maxSize, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory(priority));
        queue.start();
    }

    public void executeTask(Runnable runnable) {
        pool.execute(runnable);
    }

    public void scheduleTaskOnUiThread(long delay, Runnable runnable) {
        // The delay is in milliseconds, as Handler.postDelayed takes it.
        uiHandler.postDelayed(runnable, delay);
    }

    public void scheduleOnQueue(Runnable runnable) {
        queue.scheduleTask(runnable);
    }
}
