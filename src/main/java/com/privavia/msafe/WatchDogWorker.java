/*
 * Runs a one-off background job that deletes every file in the app's files directory and empties
 * the in-memory credential cache. The companion's schedule method enqueues this work through
 * WorkManager with a ten-minute initial delay. WorkManager constructs the worker and calls doWork
 * on a background thread.
 */
package com.privavia.msafe;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.credentials.CredentialCache;
import app.export.SessionManager;

import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

/**
 * Deletes the app's files and clears the cached credentials; scheduled to run
 * 10 minutes after being enqueued.
 */
public final class WatchDogWorker extends Worker {
    public static final Companion Companion = new Companion(null);

    public WatchDogWorker(Context context, WorkerParameters params) {
        super(context, params);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(params, "params");
    }

    @Override
    public ListenableWorker.Result doWork() {
        // Cleanup runs before the success result is built, and the shown code catches no exception
        // here.
        cleanUp();
        ListenableWorker.Result result = ListenableWorker.Result.success();
        Intrinsics.checkNotNullExpressionValue(result, "success()");
        return result;
    }

    private void cleanUp() {
        // Uses the application context's files directory, the same directory that
        // PdfContentProvider serves from.
        SessionManager.deleteFilesIn(this.getApplicationContext().getFilesDir().getAbsolutePath());
        CredentialCache.instance.clear();
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        /**
         * Uses plain enqueue rather than unique work, so calling it twice leaves two delayed
         * cleanups pending.
         */
        public final void schedule(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            WorkManager.getInstance(context).enqueue(this.buildWorkRequest());
        }

        private final OneTimeWorkRequest buildWorkRequest() {
            // The delay counts from enqueue time. The job may run later than that if WorkManager
            // defers it.
            return new OneTimeWorkRequest.Builder(WatchDogWorker.class).setInitialDelay(10L, TimeUnit.MINUTES).build();
        }

    }
}
