/*
 * Starts the delayed watchdog cleanup when the system broadcasts that boot has completed.
 */
package com.privavia.msafe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

/**
 * Schedules the watchdog cleanup once the device has finished booting.
 */
public final class BootCompleteReceiver extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        // Any other action, or an intent with no action, leaves nothing scheduled.
        if (intent.getAction() != null) {
            if (Intrinsics.areEqual(intent.getAction(), Intent.ACTION_BOOT_COMPLETED)) {
                // Each boot enqueues a new delayed cleanup request.
                WatchDogWorker.Companion.schedule(context);
            }
        }
    }
}
