package com.privavia.msafe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import o3.i_2;

/**
 * Schedules the watchdog cleanup once the device has finished booting.
 */
public final class BootCompleteReceiver extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
        i_2.e(context, "context");
        i_2.e(intent, "intent");
        // A null action is ignored, as is any action other than boot completed.
        if (intent.getAction() != null) {
            if (i_2.a(intent.getAction(), Intent.ACTION_BOOT_COMPLETED)) {
                WatchDogWorker.Companion.schedule(context);
            }
        }
    }
}
