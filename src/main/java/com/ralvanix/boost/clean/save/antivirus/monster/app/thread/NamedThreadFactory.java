/*
 * Creates threads with a numbered name, a fixed priority and non-daemon status. The static counter
 * numbers factories and the instance counter numbers threads, so the second factory's third thread
 * is named security-pool-2-thread-3.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.app.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Execute线程的threadFactory实现
 */

public class NamedThreadFactory implements ThreadFactory {

    /** ID */
    private static final AtomicInteger poolNumber = new AtomicInteger(1);

    private final ThreadGroup group;

    private final AtomicInteger threadNumber = new AtomicInteger(1);

    private final String namePrefix;

    private int priority = Thread.NORM_PRIORITY;

    /**
     * 构造指定线程优先级
     *
     * @param pri 优先级
     */
    public NamedThreadFactory(int pri) {
        priority = pri;
        SecurityManager s = System.getSecurityManager();
        // Uses the security manager's group when one is installed, otherwise the group of the
        // thread that builds the factory.
        group = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
        namePrefix = "security-pool-" + poolNumber.getAndIncrement() + "-thread-";
    }

    /**
     * @see ThreadFactory#newThread(java.lang.Runnable)
     */
    @Override
    public Thread newThread(Runnable r) {
        // A stackSize argument of 0 is ignored, so the default stack size is used.
        Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0);
        // New threads inherit daemon status from their creator, so this keeps pool threads
        // non-daemon even when the factory is used from a daemon thread.
        if (t.isDaemon()) t.setDaemon(false);
        t.setPriority(priority);
        return t;
    }
}
