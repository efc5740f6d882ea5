/*
 * Checks when the watchdog worker is scheduled and what it does when it runs. Scheduling is
 * observed in WorkManager's own database: watchdogDelays collects the initial delays of unfinished
 * work tagged with the worker's class name, and scheduledSince drops the ids that existed before
 * an action, leaving only new requests. The worker itself is built through the default
 * WorkerFactory and its doWork is called directly on the test thread.
 */
package com.privavia.msafe;

import static com.privavia.msafe.TestSupport.idle;
import static com.privavia.msafe.TestSupport.setUpApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpecDao;

import app.credentials.Credential;
import app.credentials.CredentialCache;

import com.privavia.msafe.activities.MainActivity;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WatchDogTest {
    private Activity app;

    @Before
    public void setUp() {
        app = setUpApp();
    }

    @Test
    public void bootAndLeavingTheMainScreenScheduleTheWatchdogInTenMinutes() throws Exception {
        Map<String, Long> known = watchdogDelays();
        // A screen-on intent handed straight to the receiver schedules nothing, so the set of
        // requests stays equal.
        new BootCompleteReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals(known, watchdogDelays());

        // The boot broadcast goes through the system and is delivered when the looper idles,
        // adding one request delayed 600000 ms.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(List.of(TimeUnit.MINUTES.toMillis(10)), scheduledSince(known));

        // A cached entry is added so that destroying the main screen can be seen emptying the
        // cache.
        CredentialCache.instance.add(new Credential("site", "user", "password", null));
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        assertEquals(0, CredentialCache.instance.getAll().size());
        // Destroying the main screen adds a second 10-minute request; both appear because
        // scheduledSince still compares against the ids from before boot.
        assertEquals(List.of(TimeUnit.MINUTES.toMillis(10), TimeUnit.MINUTES.toMillis(10)), scheduledSince(known));
    }

    @Test
    public void theWatchdogDeletesTheFilesAndClearsTheCache() throws Exception {
        // Files are placed in the files directory so the run can be checked to leave it empty.
        assertTrue(new File(app.getFilesDir(), "abcd1234.pdf").createNewFile());
        assertTrue(new File(app.getFilesDir(), "export.msafe").createNewFile());
        CredentialCache.instance.add(new Credential("site", "user", "password", null));

        // WorkManager builds the worker by its class name, as it does when the request falls due.
        WorkerFactory factory = WorkerFactory.getDefaultWorkerFactory();
        // Random id, empty input, no tags and a direct executor, so nothing waits on a background
        // pool.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, List.of(),
                new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, factory, null, null);
        ListenableWorker worker = factory.createWorkerWithDefaultFallback(app, WatchDogWorker.class.getName(), params);

        // doWork runs synchronously and must report success after deleting every file and emptying
        // the cache.
        assertEquals(ListenableWorker.Result.success(), ((WatchDogWorker) worker).doWork());
        assertEquals(0, app.getFilesDir().list().length);
        assertEquals(0, CredentialCache.instance.getAll().size());
    }

    /** The initial delays of the unfinished watchdog requests, by id. */
    private Map<String, Long> watchdogDelays() throws Exception {
        WorkManagerImpl workManager = WorkManagerImpl.getInstance(app);
        WorkSpecDao specs = workManager.getWorkDatabase().workSpecDao();
        // WorkManager's own serial executor: it runs after the enqueues before it, off the main thread as Room asks.
        FutureTask<Map<String, Long>> query = new FutureTask<>(() -> {
            Map<String, Long> delays = new HashMap<>();
            // Requests are found by their tag, which is the worker's class name.
            for (String id : specs.getUnfinishedWorkWithTag(WatchDogWorker.class.getName())) {
                delays.put(id, specs.getWorkSpec(id).initialDelay);
            }
            return delays;
        });
        workManager.getWorkTaskExecutor().executeOnBackgroundThread(query);
        // Waits at most 10 seconds for the query, which then sees every enqueue submitted before
        // it.
        return query.get(10, TimeUnit.SECONDS);
    }

    private List<Long> scheduledSince(Map<String, Long> known) throws Exception {
        Map<String, Long> now = watchdogDelays();
        // Removing the ids known beforehand leaves only requests added since; their delays are
        // returned as a list.
        now.keySet().removeAll(known.keySet());
        return List.copyOf(now.values());
    }
}
