/*
 * Supplies BaseApplication's hooks with the app's activity registry, cache manager, notification
 * channel groups and startup initializers, and observes the whole process lifecycle. Registering
 * with ProcessLifecycleOwner makes onStart and onStop fire when the app as a whole enters or
 * leaves the foreground. onStart queues a cache trim on the background executor. When ads are
 * enabled, both callbacks report the change to the ad controller. The inBackground flag is
 * separate from these callbacks and changes only through setInBackground.
 */
package com.ixvevel.np.shared.application;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.ixvevel.np.nplogger.Logger;

import java.util.Arrays;

import appservices.AppActivityRegistry;
import appservices.AppCacheManager;

import base.BaseApplication;
import base.CacheManager;

import app.ActivityRegistry;

import executor.BackgroundExecutor;

import helpers.AppInitializer;

import jh.AppConfig;
import helpers.ContentHelper;

import notification.NotificationChannelHelper;

import preferences.AppPreferences;

import xj.AdRequestController;

public class SharedApplication extends BaseApplication implements DefaultLifecycleObserver
{

    /**
     * Starts false, so isInForeground reports true until setInBackground(true) is called.
     */
    private boolean inBackground;

    @Override
    protected ActivityRegistry createActivityRegistry( Context context ) {
        return new AppActivityRegistry( context );
    }

    @Override
    protected CacheManager createCacheManager() {
        return new AppCacheManager();
    }

	@Override
	protected void createNotificationChannelGroups() {
        // Notification channel groups exist only from Android O, so older versions skip this step.
        // Both groups are created in a single call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannelGroups(Arrays.asList(
                    NotificationChannelHelper.createGroup("com.ixvevel.timesnews_Sticky","Sticky"),
                    NotificationChannelHelper.createGroup("com.ixvevel.timesnews_Listen","Listen")));
		}
    }

	@Override
    protected final void initializeComponents() {
        AppInitializer.initialize(this);

    }

	@Override
    protected void initializeServices() {
        AppPreferences.getInstance(getApplicationContext()).initialize();
        ContentHelper.initialize(this);
    }

	@Override
    protected void registerLifecycleObservers() {
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
	}

    public boolean isInForeground(){
        return !inBackground;
    }

    public void setInBackground( boolean inBackground ) {
        this.inBackground = inBackground;
    }

	private void trimCachesOnBackground(){
		CacheManager fetchMdt = CacheManager.getInstance(this);
		// Without a cache manager instance there is nothing to trim, so the task ends without
		// doing anything.
		if (fetchMdt == null){
			return;
		}
		fetchMdt.trimMemory(3);
	}

    // Process lifecycle callbacks
    @Override
    public void onCreate(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onCreate(owner);
        Logger.debug("APP_INIT", "handleOnCreate");
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);
    }

    @Override
    public void onPause(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onPause(owner);
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onResume(owner);
    }

    @Override
    public void onStart(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStart(owner);
		Logger.debug("APP_INIT", "handleOnStart");
		// The trim runs on the background executor so that it does not block the start callback.
		BackgroundExecutor.getInstance(this).execute( this::trimCachesOnBackground);
        // Ad lifecycle calls happen only when AppConfig enables ads, here on start and in the same
        // way in onStop.
        if (AppConfig.adsEnabled) {
            AdRequestController.getInstance(this).getLifecycleHandler().onForeground();
        }
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStop(owner);
        Logger.debug("APP_INIT", "handleOnStop");
        if (AppConfig.adsEnabled) {
            AdRequestController.getInstance(this).getLifecycleHandler().onBackground();
        }
    }

}
