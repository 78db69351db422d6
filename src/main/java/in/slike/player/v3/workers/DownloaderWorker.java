/*
 * A WorkManager worker whose startWork returns a ResolvableFuture and starts a background thread
 * whose body is empty.
 */
package in.slike.player.v3.workers;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.concurrent.futures.ResolvableFuture;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;

public class DownloaderWorker extends ListenableWorker {
    String TAG = this.getClass().getSimpleName();

    static int maxRequest = 10;

    public DownloaderWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    /**
     * ResolvableFuture.create is restricted to the AndroidX library group, so the lint check for
     * restricted API use is suppressed.
     */
    @SuppressLint("RestrictedApi")
    @NonNull
    @Override
    public ListenableFuture<Result> startWork() {
        ResolvableFuture<Result> res = ResolvableFuture.create();
        // The download work is disabled: the thread does nothing and the future is never set.
        new Thread(() -> {
        }).start();

        return res;
    }
}
