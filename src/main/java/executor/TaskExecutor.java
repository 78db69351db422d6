/*
 * Routes work either to the main thread's message queue or to the shared single background worker.
 * Both singletons are created on the first request, and every later caller gets the same ones.
 */
package executor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Runs work on the main thread or, in order, on the app's background thread. */
public final class TaskExecutor {

    private static TaskExecutor instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final BackgroundExecutor background;

    private TaskExecutor(Context context) {
        background = BackgroundExecutor.getInstance(context);
    }

    public static synchronized TaskExecutor getInstance(Context context) {
        if (instance == null) {
            instance = new TaskExecutor(context);
        }
        return instance;
    }

    public void runOnMainThread(Runnable task) {
        // Posts to the end of the main looper's queue, so the task runs later even when this is
        // called from the main thread.
        mainHandler.post(task);
    }

    public void runInBackground(Runnable task) {
        background.execute(task);
    }
}
