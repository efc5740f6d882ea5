package com.privavia.msafe;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.credentials.CredentialCache;
import app.export.SessionManager;

import java.util.concurrent.TimeUnit;

import o3.e_2;
import o3.i_2;

import q0.m_2;
import q0.u_2;

/**
 * Deletes the app's files and clears the cached credentials; scheduled to run
 * 10 minutes after being enqueued.
 */
public final class WatchDogWorker extends Worker {
    public static final Companion Companion = new Companion((e_2) null);

    public WatchDogWorker(Context context, WorkerParameters params) {
        super(context, params);
        i_2.e(context, "context");
        i_2.e(params, "params");
    }

    @Override
    public ListenableWorker.Result doWork() {
        // Cleanup errors propagate out of doWork; otherwise success is always reported.
        cleanUp();
        ListenableWorker.Result result = ListenableWorker.Result.success();
        i_2.d(result, "success()");
        return result;
    }

    private void cleanUp() {
        // Files are deleted before cached credentials are cleared.
        SessionManager.deleteFilesIn(this.getApplicationContext().getFilesDir().getAbsolutePath());
        CredentialCache.instance.clear();
    }

    public static final class Companion {
        public Companion(e_2 marker) {
            this();
        }

        private Companion() {
        }

        public final void schedule(Context context) {
            i_2.e(context, "context");
            // Each call enqueues a new request built by buildWorkRequest.
            u_2.c(context).b(this.buildWorkRequest());
        }

        private final m_2 buildWorkRequest() {
            // The request carries a 10 minute delay, matching the class description.
            m_2.a_2 builder = (m_2.a_2) (new m_2.a_2(WatchDogWorker.class)).i(10L, TimeUnit.MINUTES);
            return (m_2) builder.a();
        }

    }
}
