/*
 * execute marks the task running and calls onPreExecute on the caller's thread. It then queues
 * doInBackground on one shared thread and posts the result back through a main-looper Handler.
 */
package com.wellaren.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground off the main thread and hands its result to onPostExecute on the main thread.
 * Tasks run one after another, in the order they were started.
 */
public abstract class BaseAsyncTask {
    public enum Status {
        PENDING, RUNNING, FINISHED
    }

    /**
     * One thread serves the whole app, so a slow task delays every task queued after it.
     */
    private static final Executor SERIAL_EXECUTOR = Executors.newSingleThreadExecutor();

    public volatile Status status = Status.PENDING;

    public final void execute(Void... params) {
        // Set before the task is queued. It becomes FINISHED on the main thread just before
        // onPostExecute runs.
        status = Status.RUNNING;
        onPreExecute();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Object result = doInBackground();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        status = Status.FINISHED;
                        onPostExecute(result);
                    }
                });
            }
        });
    }

    protected void onPreExecute() {
    }

    protected abstract Object doInBackground();

    protected void onPostExecute(Object result) {
    }

    protected void onCancelled() {
    }
}
