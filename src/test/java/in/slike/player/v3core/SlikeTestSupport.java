package in.slike.player.v3core;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.ForegroundUpdater;
import androidx.work.ProgressUpdater;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import in.slike.player.v3core.utils.CoreUtilsBase;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;

/** Shared set-up of the Slike core tests: a fresh SDK state, WorkManager and worker parameters. */
final class SlikeTestSupport {
    private SlikeTestSupport() {
    }

    /** Fresh ConfigLoader, no sync throttle, no journey sends, server base URLs at base. */
    static void resetSdk(String base) throws Exception {
        Field f = ConfigLoader.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        CLWorker.lastApikey = null;
        CLWorker.lastJob = 0;
        CoreUtilsBase.setUseSecondary(false);
        CoreUtilsBase.setAppBaseURL(base);
        CoreUtilsBase.setJourneyBaseURL("");
    }

    /** WorkManager on an in-memory database whose workers never start (enqueued work stays queued). */
    static void initWorkManager(Context ctx) {
        Configuration conf = new Configuration.Builder().setExecutor(r -> { }).setTaskExecutor(Runnable::run).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(ctx, conf, new WorkManagerTaskExecutor(conf.getTaskExecutor()), true));
    }

    static WorkerParameters workerParams(Data input) {
        Executor direct = Runnable::run;
        ProgressUpdater progress = (c, id, d) -> null;
        ForegroundUpdater foreground = (c, id, info) -> null;
        return new WorkerParameters(UUID.randomUUID(), input, Collections.emptyList(), new WorkerParameters.RuntimeExtras(),
                0, 0, direct, new WorkManagerTaskExecutor(direct), WorkerFactory.getDefaultWorkerFactory(), progress, foreground);
    }

    /** Runs the main looper until cond holds (5 s at most). */
    static void await(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }
}
