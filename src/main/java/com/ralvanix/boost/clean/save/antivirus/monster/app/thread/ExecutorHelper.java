/*
 * Static entry points over one lazily created TaskExecutor: pool execution, delayed posting to the
 * UI thread and a queued run. runOnUiThread is a zero-delay UI post, and schedule chains a delayed
 * UI post into a pool run.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.app.thread;

public class ExecutorHelper {
    private static TaskExecutor executor;
    private static TaskExecutor getExecutor(){
        if (executor == null){
            synchronized (ExecutorHelper.class){
                // The second check inside the class lock covers threads that passed the first
                // check at the same time.
                if (executor == null){
                    executor = new TaskExecutor(4,8,2);
                }
            }
        }
        return executor;
    }

    public static void run(Runnable runnable){
        getExecutor().executeTask(runnable);
    }

    public static void scheduleTaskOnUiThread(long delay,Runnable runnable){
        getExecutor().scheduleTaskOnUiThread(delay,runnable);
    }

    public static void scheduleInQueue(Runnable runnable){
        getExecutor().scheduleOnQueue(runnable);
    }

    public static void runOnUiThread(Runnable runnable){
        scheduleTaskOnUiThread(0, runnable);
    }

    /** Runs the task on the pool after the delay. */
    public static void schedule(long delay, final Runnable runnable){
        // The delay is spent on the UI-thread timer, and the task is then handed to the pool
        // through run.
        scheduleTaskOnUiThread(delay, new Runnable() {
            @Override
            public void run() {
                ExecutorHelper.run(runnable);
            }
        });
    }


}
