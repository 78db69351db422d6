/*
 * Hosts the app's main screen and ties its lifecycle to shared session services. On creation it
 * sets the layout, runs startup and permission checks, bumps per-session counters in shared
 * preferences, and registers callbacks and sync. finish() is overridden so the first call only
 * shows an exit toast and arms a two-second window; a second call inside that window syncs the SSO
 * user and tears the session down. onDestroy repeats the teardown when DataManager is available,
 * and onResume and onPause keep the session's foreground flag current.
 */
package com.ixvevel.np.shared.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.ixvevel.np.shared.R;

import com.ixvevel.np.nplogger.Logger;
import com.ixvevel.ssomodule.SsoManager;

import ee.LogConfig;
import em.AppUtils;
import em.LoginHelper;
import em.ShareUtils;

import g0.BroadcastHelper;

import ih.SyncHelper;

import im.CallbackHelper;

import jh.AppConfig;
import jh.FeatureManager;
import jh.LifecycleHelper;
import jh.PermissionManager;
import jh.PushManager;
import jh.ServiceManager;
import jh.SessionManager;
import jh.StartupManager;
import jh.TrackingManager;

import prefs.PreferenceHelper;

import pe.UrlHelper;

import sk.WindowHelper;

import base.CacheManager;

import vd.ScreenComponent;

import wd.DataManager;

import xd.AnalyticsManager;

import yh.BaseActivity;
import yh.MainFragment;

import zd.ContentFragment;

public class MainActivity extends BaseActivity implements CallbackHelper.Callback {
    /**
     * True only between the first finish() call and the delayed reset posted two seconds later.
     */
    private boolean exitPending;
    private Handler handler;

    private void applySessionWindowMode(boolean active) {
        if (active) {
            WindowHelper.attach(this);
        } else {
            WindowHelper.detach(this);
        }
    }

    /**
     * The active brief overwrites PREVIOUS_SESSION_BRIEFS rather than being appended to it, and
     * the current key is then blanked, so each session starts with an empty brief.
     */
    private void archiveActiveSessionBrief(Context context) {
        SharedPreferences prefs = PreferenceHelper.getPreferences(context);
        String activeBrief = prefs.getString("CURRENT_SESSION_BRIEF", "");
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("PREVIOUS_SESSION_BRIEFS", activeBrief);
        editor.putString("CURRENT_SESSION_BRIEF", "");
        editor.apply();
    }

    private void disposeSessionState() {
        AnalyticsManager.clear(this);
        DataManager.getInstance(this).clear();
        CacheManager.getInstance(this).clear();
        PushManager.getInstance(this).unregister(this);
        TrackingManager.flush(this);
        PermissionManager.getInstance(this).setActive(false);
        ServiceManager.getInstance(this).stop(this);
        FeatureManager.getInstance(this).setEnabled(false);
    }

    /**
     * The handler is created lazily on first use and then reused, so the exit toast and the
     * delayed reset both go through the same Handler instance.
     */
    private Handler getHandler() {
        if (this.handler == null) {
            this.handler = new Handler();
        }
        return this.handler;
    }

    /**
     * Runs once per onCreate with the application context, then archives the session brief after
     * the counter edit has been applied.
     */
    private void incrementCounters(Context context) {
        SharedPreferences prefs = PreferenceHelper.getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("flashCardAlertSessionnew", prefs.getInt("flashCardAlertSessionnew", 0) + 1);
        int adSessionDisabled = prefs.getInt("ad_disable_sessions", -1);
        int adDisableMaxCount = prefs.getInt("ad_disable_max_count", 0);
        // Missing keys default to -1 sessions and a max of 0, so the count goes -1 → 0 → 1 and
        // then stops, because 1 <= 0 fails; a negative max lets it grow without limit.
        if (adDisableMaxCount < 0 || adSessionDisabled <= adDisableMaxCount) {
            editor.putInt("ad_disable_sessions", adSessionDisabled + 1);
        }
        editor.apply();
        archiveActiveSessionBrief(context);
    }

    private void showExitPrompt() {
        AppUtils.showToast(AppConfig.getInstance(this).languageCode, this, SessionManager.getInstance(this).getExitMessage());
    }

    private void resetExitPending() {
        this.exitPending = false;
    }

    /**
     * Sets the display flag only when the first-time key exists and no display key has been
     * written yet, so an existing display value is never overwritten.
     */
    private void manageOfflineDisplayFlag() {
        SharedPreferences preferences = PreferenceHelper.getPreferences(this);
        boolean containsFirstTime = preferences.contains("offline_first_time");
        boolean containsDisplay = preferences.contains("offline_text_to_display");
        if (containsFirstTime && !containsDisplay) {
            preferences.edit().putBoolean("offline_text_to_display", true).apply();
        }
    }

    /**
     * The permission check and startup run before the counters, callback registration, sync and
     * window attach; the activity delegate gets onCreate last.
     */
    private void initialize(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        // The permission check runs on API level 23 and newer.
        if (Build.VERSION.SDK_INT >= 23) {
            PermissionManager.checkPermissions(this);
        }
        StartupManager.getInstance(this).start();
        LogConfig.setLevel(2);
        Logger.log("MainActivity_onCreate_1");
        if (savedInstanceState != null) {
            // Visibility 0 is View.VISIBLE: on recreation from saved state the content is shown at
            // once.
            findViewById(R.id.contentView).setVisibility(0);
            showContent();
        }
        LifecycleHelper.init(this);
        CallbackHelper.register(this, this);
        incrementCounters(getApplicationContext());
        SyncHelper.start(this);
        applySessionWindowMode(true);
        getActivityDelegate().onCreate(this, savedInstanceState);
        LogConfig.setLevel(2);
    }

    private void openLoginForm() {
        LoginHelper.syncUser(this, SsoManager.getInstance(this).getUser(), false);
    }

    /**
     * Performs the same state disposal as onDestroy plus cache and session release, then calls
     * super.finish() directly so this class's exit prompt is bypassed.
     */
    public void destroyWithoutOffline() {
        if (DataManager.getInstance(this) != null) {
            disposeSessionState();
            CacheManager.getInstance(this).onAppExit(this);
            AppUtils.releaseSession(getApplicationContext());
            AppUtils.releaseCache(getApplicationContext());
        }
        super.finish();
    }

    @Override
    protected ScreenComponent createFragment() {
        return new MainFragment();
    }

    @Override
    protected void onBackNavigationReady() {
        setBackEnabled(true);
    }

    @Override
    public void setBackEnabled(boolean backEnable) {
        super.setBackEnabled(backEnable);
    }

    /**
     * The first call only shows the exit prompt; a second call within two seconds really finishes.
     */
    @Override
    public void finish() {
        // First call: post the toast, arm the window, and schedule the flag reset after 2000 ms,
        // then return without finishing.
        if (!this.exitPending) {
            getHandler().post(() -> showExitPrompt());
            this.exitPending = true;
            getHandler().postDelayed(() -> resetExitPending(), 2000);
            return;
        }
        // Second call within the window: sync the SSO user and finish for real.
        openLoginForm();
        destroyWithoutOffline();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 126 is rebroadcast through BroadcastHelper, carrying both request and
        // result codes as extras.
        if (requestCode == 126) {
            Intent accountCreated = new Intent("ACTION_ACTIVITY_RESULT");
            accountCreated.putExtra("requestCode", requestCode);
            accountCreated.putExtra("resultCode", resultCode);
            BroadcastHelper.getInstance(this).sendBroadcast(accountCreated);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            ContentFragment contentFragment = getCurrentFragment();
            // Default back handling runs only when a current fragment exists and does not consume
            // the press; with no fragment the press is ignored, and any exception is logged
            // instead of thrown.
            if (contentFragment != null && !contentFragment.handleBackPress()) {
                contentFragment.onLeave();
                super.onBackPressed();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Teardown is skipped entirely when DataManager.getInstance returns null.
        if (DataManager.getInstance(this) != null) {
            disposeSessionState();
            applySessionWindowMode(false);
            manageOfflineDisplayFlag();
            SessionManager.setForeground(this, false);
            SyncHelper.stop(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SessionManager.setForeground(this, true);
    }

    @Override
    protected void onPause() {
        // The foreground flag is cleared before super.onPause, mirroring onResume, which sets it
        // after super.onResume.
        SessionManager.setForeground(this, false);
        super.onPause();
    }

    @Override
    public void shareAppLink(String source, boolean bFromOtherMenu) {
        try {
            if (bFromOtherMenu) {
                // Only shares started from the other menu get the appsflyerDp=true parameter added
                // to the link.
                source = UrlHelper.addParameter(source, "appsflyerDp", "true");
            }
            AppConfig config = AppConfig.getInstance(this);
            ShareUtils.share(this, null, source, "", config.publicationCode, config.languageCode, getResources().getString(R.string.app_link_title), "Top");
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
