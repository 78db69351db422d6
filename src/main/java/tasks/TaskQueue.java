package tasks;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs the sign-in library's requests off the main thread, one at a time, in order. */
public final class TaskQueue {

    private static TaskQueue instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "sso-tasks");
        thread.setDaemon(true);
        return thread;
    });

    private TaskQueue() {
    }

    public static synchronized TaskQueue getInstance() {
        if (instance == null) {
            instance = new TaskQueue();
        }
        return instance;
    }

    public void enqueue(Runnable task) {
        executor.execute(task);
    }
}
