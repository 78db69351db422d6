/*
 * Gives the process one shared worker that runs submitted tasks one after another on a single
 * daemon thread, so later tasks wait for earlier ones and a pending task does not keep the process
 * alive.
 */
package executor;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs work off the main thread, one task at a time, in order. */
public final class BackgroundExecutor {

    private static BackgroundExecutor instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "np-background");
        thread.setDaemon(true);
        return thread;
    });

    private BackgroundExecutor() {
    }

    /**
     * Created lazily under the class lock, so concurrent first calls still share one instance.
     */
    public static synchronized BackgroundExecutor getInstance(Context context) {
        if (instance == null) {
            instance = new BackgroundExecutor();
        }
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
