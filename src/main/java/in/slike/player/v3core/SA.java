package in.slike.player.v3core;

import android.app.Application;
import android.content.Context;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import in.slike.player.v3core.utils.CoreUtilsBase;

/** SDK session start-up: follows the app's activities and keeps the server time in sync (TimeSyncWorker). */
public final class SA {
    private static final SA INSTANCE = new SA();
    private boolean initialised;

    public static SA get() {
        return INSTANCE;
    }

    /** First call only: starts following activities, syncs the server time when the config names URLs. */
    public synchronized void init() {
        if (initialised) return;
        initialised = true;
        Context ctx = CoreUtilsBase.getLastContextUsingReflection();
        if (ctx instanceof Application) CoreUtilsBase.trackActivities((Application) ctx);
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
