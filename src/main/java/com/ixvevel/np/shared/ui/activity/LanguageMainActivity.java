/*
 * Hosts the main screen. onCreate sets the layout, initialises theme, startup tracking, session
 * counters and background services, then passes the launch intent to the MainActivityCallbacks it
 * creates. Closing takes two finish calls within two seconds: the first only posts the pending ad,
 * and the second reports the user and runs the cleanup. releaseResources resets shared registries,
 * caches and state; it is called both from that cleanup and from onDestroy, which also releases
 * media, updates the offline-text flag and stops the services.
 */
package com.ixvevel.np.shared.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;

import com.ixvevel.np.nplogger.Logger;
import com.ixvevel.np.shared.R;
import com.ixvevel.ssomodule.SsoManager;

import app.ActivityRegistry;

import base.ActivityCallbacks;

import fragment.BaseFragment;

import managers.AppStateManager;
import managers.CacheManager;
import managers.ListenerRegistry;
import managers.SectionManager;
import managers.SessionStateManager;
import managers.StartupTracker;
import managers.ThemeHolder;

import media.MediaManager;

import navigation.NavigationHandler;

import prefs.PreferenceHelper;

import services.ServiceController;

import support.ResourceReleaser;

import utils.AnalyticsUtils;
import utils.ContentHelper;

public class LanguageMainActivity extends BaseMainActivity {

    /**
     * Created lazily by getHandler with the looper of the calling thread.
     */
    private Handler handler;
    /**
     * True between a first finish call and the reset posted two seconds later.
     */
    private boolean finishing;

    private void markOfflineTextShown() {
        SharedPreferences prefs = PreferenceHelper.getPreferences(this);
        // The flag is written only once: when "offline_first_time" exists and
        // "offline_text_to_display" has never been stored.
        boolean firstTime = prefs.contains("offline_first_time");
        boolean offlineText = prefs.contains("offline_text_to_display");
        if (firstTime && !offlineText) {
            prefs.edit().putBoolean("offline_text_to_display", true).apply();
        }
    }

    private void initApp(Bundle savedInstanceState) {
        ThemeHolder.init(this);
        StartupTracker.init(this);
        updateSessionCounters(getApplicationContext());
        ServiceController.start(getApplicationContext());
        Logger.log("MainActivity_onCreate");
        getActivityCallbacks().onActivityCreate(this, savedInstanceState);
    }

    private void openSignIn() {
        AnalyticsUtils.trackUser(this, SsoManager.getInstance(getApplicationContext()).getCurrentUser(), false);

    }

    private void moveSessionBriefs(Context context) {
        SharedPreferences prefs = PreferenceHelper.getPreferences(context);
        String ssb = prefs.getString("CURRENT_SESSION_BRIEF", "");
        // Only the last session's brief survives: the current one overwrites the previous value
        // and is then cleared to "".
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("PREVIOUS_SESSION_BRIEFS", ssb);
        editor.putString("CURRENT_SESSION_BRIEF", "");
        editor.apply();
    }

    private void releaseResources() {
        ResourceReleaser.release(this);
        ActivityRegistry.getInstance(this).reset();
        NavigationHandler.getInstance(this).clear();
        CacheManager.getInstance(this).clear(this);
        AppStateManager.reset(this);
        ThemeHolder.getInstance(this).setApplied(false);
        ListenerRegistry.getInstance(this).unregister(this);
        SessionStateManager.getInstance(this).setActive(false);
    }

    private Handler getHandler() {
        if (handler == null) {
            handler = new Handler();
        }
        return handler;
    }

    private void updateSessionCounters(Context context) {
        SharedPreferences preferences = PreferenceHelper.getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        int pref_flash_auto_news_popup_session = preferences.getInt("flashCardAlertSessionnew", 0);
        pref_flash_auto_news_popup_session++;
        editor.putInt("flashCardAlertSessionnew", pref_flash_auto_news_popup_session);
        int adDisableSessions = preferences.getInt("ad_disable_sessions", -1);
        int adDisableMaxCount = preferences.getInt("ad_disable_max_count", 0);
        // count the session while no limit is set or the limit is not yet passed
        if (adDisableMaxCount < 0 || adDisableSessions <= adDisableMaxCount) {
            adDisableSessions++;
            editor.putInt("ad_disable_sessions", adDisableSessions);
        }
        editor.apply();
        // Runs after the counters are applied, once per activity creation.
        moveSessionBriefs(context);

    }

    private void showPendingAd() {
        SectionManager manager = SectionManager.getInstance(this);
        ContentHelper.showPendingAd(this, manager.getPendingAd());
    }

    private void resetFinishing() {
        finishing = false;
    }

    public void finishAndCleanup() {
        releaseResources();
        NavigationHandler.getInstance(this).onFinish(this);
        super.finish();
    }

    /*
     * The first call only shows the pending ad; a second call within two seconds really finishes.
     */
    @Override
    public void finish() {
        if (!finishing) {
            // The ad is shown on a later pass of the message loop, not inside this call.
            getHandler().post(this::showPendingAd);
            finishing = true;

            getHandler().postDelayed(this::resetFinishing, 2000);
            return;
        }
        // Reports the current SSO user to analytics before the activity is torn down.
        openSignIn();
        finishAndCleanup();
    }

    @Override
    public void onBackPressed() {
        try {
            BaseFragment currentFragment = getCurrentFragment();
            //cancel the back press only in case of interception
            if (currentFragment != null && !currentFragment.interceptBackPress()) {
                currentFragment.prepareForBack();
                super.onBackPressed();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int value = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // Both night and day modes refresh the theme; an undefined night mode changes nothing.
        switch (value) {
            case Configuration.UI_MODE_NIGHT_NO: {
                refreshTheme();
            }
            break;
            case Configuration.UI_MODE_NIGHT_YES: {
                refreshTheme();
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        initApp(savedInstanceState);
        // Runs after initApp, so the callbacks have seen onActivityCreate before the intent
        // reaches them.
        getActivityCallbacks().onActivityHandleIntent(this, getIntent());
    }

    @Override
    protected void onDestroy() {
        // Resources are released before super.onDestroy, and ServiceController.stop matches the
        // start made in initApp.
        releaseResources();
        MediaManager.release(this);
        markOfflineTextShown();
        ServiceController.stop(getApplicationContext());
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected ActivityCallbacks createActivityCallbacks() {
        return new MainActivityCallbacks();
    }

}
