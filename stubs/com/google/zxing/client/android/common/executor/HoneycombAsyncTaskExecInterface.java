/*
 * Stand-in: a replacement for the class of zxing's Android client (served by no registry) that
 * executor.HoneycombAsyncTaskExecutorFactory names for API level 11 and up. Written from its callers.
 */
package com.google.zxing.client.android.common.executor;

import android.os.AsyncTask;

import executor.AsyncTaskExecutor;

/** Starts each task on the platform's thread pool, so tasks run side by side. */
public final class HoneycombAsyncTaskExecInterface implements AsyncTaskExecutor {
    @SuppressWarnings("unchecked")
    @Override
    public void execute(AsyncTask asyncTask, Object... params) {
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
