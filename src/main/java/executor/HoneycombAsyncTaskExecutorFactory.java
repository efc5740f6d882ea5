package executor;

import android.os.Build;

/**
 * Picks the AsyncTask executor: the default one, or the Honeycomb implementation
 * on API level 11 and above.
 */
public final class HoneycombAsyncTaskExecutorFactory extends ImplementationPicker<AsyncTaskExecutor> {
    public HoneycombAsyncTaskExecutorFactory() {
        super(AsyncTaskExecutor.class, new DefaultAsyncTaskExecutor());
        // The default executor passed to super covers lower levels.
        register(Build.VERSION_CODES.HONEYCOMB, "com.google.zxing.client.android.common.executor.HoneycombAsyncTaskExecInterface");
    }
}
