/*
 * Runs an AsyncTask through its own execute call, passing the parameters through unchanged.
 */
package executor;

import android.os.AsyncTask;

/**
 * The standard AsyncTask executor.
 */
public final class DefaultAsyncTaskExecutor implements AsyncTaskExecutor {
    @android.annotation.SuppressLint("NewApi")
    @SuppressWarnings("unchecked")
    @Override
    public void execute(AsyncTask asyncTask, Object... params) {
        // AsyncTask only accepts execute once per task instance.
        asyncTask.execute(params);
    }
}
