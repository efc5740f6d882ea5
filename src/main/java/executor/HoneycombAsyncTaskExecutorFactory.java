package executor;

/**
 * Picks the AsyncTask executor: the default one, or the Honeycomb implementation
 * on API level 11 and above.
 */
public final class HoneycombAsyncTaskExecutorFactory extends b2.a_2 {
    public HoneycombAsyncTaskExecutorFactory() {
        super(AsyncTaskExecutor.class, new DefaultAsyncTaskExecutor());
        // API level 11 is Honeycomb; the default executor passed to super covers lower levels.
        a(11, "com.google.zxing.client.android.common.executor.HoneycombAsyncTaskExecInterface");
    }
}
