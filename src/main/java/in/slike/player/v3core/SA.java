package in.slike.player.v3core;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import in.slike.player.v3core.utils.CoreUtilsBase;

/** SDK session start-up: keeps the server time in sync through TimeSyncWorker. */
public final class SA {
    private static final SA INSTANCE = new SA();
    private boolean initialised;

    public static SA get() {
        return INSTANCE;
    }

    /** First call only: syncs the server time when the config names time-sync URLs. */
    public synchronized void init() {
        if (initialised) return;
        initialised = true;
        updateTimeSyncs();
    }

    /** Runs TimeSyncWorker once over the config's time-sync URLs ("tuarr"); nothing without any. */
    public void updateTimeSyncs() {
        String[] tsu = ConfigLoader.get().getConfig().tsu;
        if (tsu == null || tsu.length == 0) return;
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(TimeSyncWorker.class)
                .setInputData(new Data.Builder().putStringArray("tuarr", tsu).build()).build();
        WorkManager.getInstance(CoreUtilsBase.getLastContextUsingReflection())
                .enqueueUniqueWork("SATIMESYNC", ExistingWorkPolicy.REPLACE, request);
    }
}
