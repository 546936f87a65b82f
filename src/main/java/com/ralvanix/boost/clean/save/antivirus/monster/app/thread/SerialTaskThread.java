/*
 * Runs queued Runnables one at a time, in the order scheduleTask added them. The caller starts the
 * thread, and tasks added before start wait in the queue.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.app.thread;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 串行的执行线程
 */
public class SerialTaskThread extends Thread {
    /**
     * Unbounded, so scheduleTask returns without waiting, while the worker blocks on take whenever
     * the queue is empty.
     */
    private BlockingQueue<Object> taskQueue = new LinkedBlockingQueue<Object>();

    public SerialTaskThread() {
    }

    public SerialTaskThread(String threadName) {
        this();
        this.setName(threadName);
    }

    /**
     * 调度一个任务
     *
     * @param runnable 可执行任务
     */
    public void scheduleTask(Runnable runnable) {
        this.taskQueue.add(runnable);
    }

    /**
     * @see Thread#run
     */
    @Override
    public void run() {
        while (true) {
            try {
                // An interrupt during take is caught and the loop returns to waiting, so
                // interrupting does not end the thread; a RuntimeException thrown by a task
                // escapes run and ends it.
                Object o = this.taskQueue.take();
                if (o instanceof Runnable) {
                    ((Runnable) o).run();
                } else {
                    // a queued item that is not a Runnable stops the thread
                    break;
                }
            } catch (InterruptedException e) {
            }
        }
    }

}
