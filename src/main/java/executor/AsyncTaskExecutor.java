package executor;

import android.os.AsyncTask;

/**
 * Interface for executing an AsyncTask
 */
public interface AsyncTaskExecutor {

    /**
     * Implementations start asyncTask with params as its arguments; the raw AsyncTask type lets
     * any task type be passed.
     */
    void execute(AsyncTask asyncTask, Object ... params);
}
