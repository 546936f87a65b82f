/*
 * Wraps AsyncTask so that each stage is given as a callback through a Builder instead of a
 * subclass. The Builder creates one task and fills in the pre-execute, background, view-check and
 * post-execute callbacks, and start then runs it. Any callback left unset is skipped, and a
 * missing background task gives a null result. The post-execute callback is skipped when the view
 * checker reports the view inactive.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.app.thread;

import android.os.AsyncTask;
import android.os.Build;

import com.ralvanix.boost.clean.save.antivirus.monster.app.thread.callback.PreExecuteCallback;
import com.ralvanix.boost.clean.save.antivirus.monster.app.thread.callback.ProgressCallback;
import com.ralvanix.boost.clean.save.antivirus.monster.app.thread.callback.ProgressHandle;
import com.ralvanix.boost.clean.save.antivirus.monster.app.thread.callback.ResultCallback;
import com.ralvanix.boost.clean.save.antivirus.monster.app.thread.callback.Task;
import com.ralvanix.boost.clean.save.antivirus.monster.app.thread.callback.ViewChecker;

/**
 * ConfigurableAsyncTask
 */
public class ConfigurableAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result>
        implements ProgressHandle<Progress> {
    private PreExecuteCallback preExecuteListener;
    private ProgressCallback<Progress> progressListener;
    private Task<Params, Progress, Result> backgroundTask;
    private ViewChecker viewActiveChecker;
    private ResultCallback<Result> postExecuteListener;

    /**
     * Private, so tasks are only created through the Builder.
     */
    private ConfigurableAsyncTask() {
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (preExecuteListener != null)
            preExecuteListener.onPreExecute();
    }

    @Override
    @SafeVarargs
    protected final void onProgressUpdate(Progress... values) {
        super.onProgressUpdate(values);
        // Progress values arrive here on the UI thread and are forwarded only when a progress
        // listener is set.
        if (progressListener != null)
            progressListener.onProgressUpdate(values);
    }

    @Override
    public Result doInBackground(Params... params) {
        // The task passes itself as the handle argument, so the background callback can report
        // progress through this object.
        return backgroundTask == null ? null : backgroundTask.doInBackground(this, params);
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        // With no checker the result is always delivered; when isViewActive returns false the
        // result is dropped.
        if (postExecuteListener != null
                && (viewActiveChecker == null || viewActiveChecker.isViewActive())) {
            postExecuteListener.onPostExecute(result);
        }
    }

    /**
     * To start execution of this ConfigurableAsyncTask
     * @param params task parameters
     */
    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> start(Params... params){
        // From KitKat the task runs on the shared THREAD_POOL_EXECUTOR so it can overlap other
        // AsyncTasks; older versions use plain execute. An AsyncTask runs only once, so a second
        // start throws IllegalStateException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            return super.executeOnExecutor(THREAD_POOL_EXECUTOR,params);
        }
        return super.execute(params);
    }

    /**
     * Get a Builder instance
     *
     * @return Builder
     */
    public static <Params, Progress, Result> Builder<Params, Progress, Result> newBuilder() {
        // Each call gives a new Builder that holds a new task.
        return new Builder<Params, Progress, Result>();
    }

    /**
     * Builder
     */
    public static class Builder<Params, Progress, Result> {
        /**
         * One task per Builder: the setters write straight into it, so they must all be called
         * before start.
         */
        private final ConfigurableAsyncTask<Params, Progress, Result> task = new ConfigurableAsyncTask<Params, Progress, Result>();

        public Builder<Params, Progress, Result> setPreExecute(PreExecuteCallback listener) {
            task.preExecuteListener = listener;
            return this;
        }

        public Builder<Params, Progress, Result> setDoInBackground(
                Task<Params, Progress, Result> listener) {
            task.backgroundTask = listener;
            return this;
        }

        public Builder<Params, Progress, Result> setViewActive(ViewChecker checker) {
            task.viewActiveChecker = checker;
            return this;
        }

        public Builder<Params, Progress, Result> setPostExecute(ResultCallback<Result> listener) {
            task.postExecuteListener = listener;
            return this;
        }

        /**
         * 开始执行AsyncTask的后台线程
         *
         * @return AsyncTask
         */
        @SafeVarargs
        public final AsyncTask<Params, Progress, Result> start(Params... params) {
            // Delegates to the task's own start; calling it twice on the same Builder hits
            // AsyncTask's single-run limit.
            return this.task.start(params);
        }
    }
}
