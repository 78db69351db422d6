/*
 * Receives deep-link and notification taps, works out the target link and publication, and then
 * either launches it directly through DeeplinkLauncher or forwards it with its extras to the main
 * activity looked up in ActivityRegistry. The link is taken from the "deepLink" extra. It is
 * replaced by the first flash-news link when the tap came from a sticky notification, and then by
 * the intent's data URI when one is present. DeepLinkParser turns the final link into a
 * DeepLinkInfo, whose publication code, if usable, picks the ActionResolver. Two AppConfig flags,
 * deep-link routing and kill-activity, choose among four routes unless the "isFromMain" extra
 * forces a direct launch. Any exception in onCreate is logged and falls back to opening the main
 * activity.
 */
package com.ixvevel.np.shared.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ixvevel.np.nplogger.Logger;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.application.SharedApplication;
import com.ixvevel.np.shared.npcoke.InstallReferrerReceiver;

import app.ActivityRegistry;
import jh.AppConfig;
import app.ConfigManager;

import base.ActivityCallbacks;
import base.BaseActivity;

import deeplink.DeepLinkInfo;

import managers.ActionResolver;
import managers.DeepLinkParser;

import params.PublicationBundleHelper;

import prefs.PreferenceHelper;

import support.CrashLogger;

import tracking.SourceTracker;

import xd.AnalyticsManager;
import xj.AdSettings;
import utils.DeeplinkLauncher;

public class DeeplinkTransitionActivity extends BaseCallbackActivity {

    /**
     * The catch block in onCreate reports these four values to CrashLogger, so they hold whatever
     * was read before the failure.
     */
    private String publicationId, deepLink, message, title;
    private boolean loadAdAfterDetail = false, isNotification = false;

    /**
     * -1 means no index. It is only copied into a forwarded intent when set, and is only read from
     * the extras for taps that are not sticky notifications.
     */
    private int flashNewsDisplayIndex = -1;

    /**
     * Returns "" for null extras or when no slot matches. Otherwise it scans slots 0 to numOfViews
     * - 1 (8 when that key is missing) and keeps the label of the first slot that has both a label
     * and a non-empty "deepLinkN". For example, if slot 0 lacks a link and slot 1 holds both, it
     * returns the value of "flash_news_ga_label1".
     */
    private String getFlashNewsGaLabel(Bundle extras) {
        String flash_news_ga_label = "";
        if (extras == null) {
            return flash_news_ga_label;
        }

        int flash_news_count = extras.getInt("numOfViews", 8);
        for (int i = 0; i < flash_news_count; i++) {
            String code = extras.getString("flash_news_ga_label" + i);
            if (code != null && !TextUtils.isEmpty(extras.getString("deepLink" + i))) {
                flash_news_ga_label = code;
                break;
            }
        }
        return flash_news_ga_label;
    }

    /**
     * extras must not be null; onCreate only calls this when the sticky-notification flag was read
     * from a non-null bundle. It returns the first non-empty "deepLinkN" among slots 0 to
     * numOfViews - 1, or "" when none is set, because each miss leaves the default "" in place.
     */
    private String getFlashNewsDeepLink(Bundle extras) {
        int flash_news_count = extras.getInt("numOfViews", 8);
        String FLASH_DEFAULT_DEEPLINK = "";
        for (int i = 0; i < flash_news_count; i++) {
            FLASH_DEFAULT_DEEPLINK = extras.getString("deepLink" + i, "");
            if (FLASH_DEFAULT_DEEPLINK != null && !FLASH_DEFAULT_DEEPLINK.isEmpty()) {
                break;
            }
        }
        return FLASH_DEFAULT_DEEPLINK;
    }

    /**
     * Every sticky-notification event is sent under the "StickyNotificationCard" category;
     * onCreate uses the actions "Tap" and "Settings".
     */
    private void trackStickyNotification(Context context, String action, String GAlabel) {
        AnalyticsManager.trackEvent(context, "StickyNotificationCard", action, GAlabel);
    }

    @Override
    protected ActivityCallbacks createActivityCallbacks() {
        return this;
    }

    @Override
    protected boolean shouldLockOrientation() {
        // Locks orientation on every API level except Android O (API 26), as
        // DeeplinkFragmentActivity does.
        return Build.VERSION.SDK_INT != Build.VERSION_CODES.O;
    }

    @Override
    public boolean shouldTrackScreen() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        InstallReferrerReceiver.appendLog("DeeplinkTransitionActivity onCreate");
        // The config is read before super.onCreate and decides the route taken further down.
        final AppConfig APP_CONFIG = ConfigManager.getInstance(this).getAppConfig();
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.deeplink_activity_main);
            // The "deffered_handled" flag is set to true on every creation, before the link is
            // even parsed.
            PreferenceHelper.getPreferences(this).edit().putBoolean("deffered_handled", true).apply();
            findViewById(R.id.contentView).setVisibility(View.VISIBLE);
            findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
            final Intent intent = getIntent();
            Uri uri = intent.getData();
            final Bundle b = intent.getExtras();
            // Each extra falls back to null or false when the bundle is missing, so a bare intent
            // with only a data URI still gets through.
            publicationId = b != null ? b.getString("pubID") : null;
            deepLink = b != null ? b.getString("deepLink") : null;
            message = b != null ? b.getString("message") : null;
            String sectionName = b != null ? b.getString("sectionname") : null;
            title = b != null ? b.getString("title") : null;
            loadAdAfterDetail = b != null && b.getBoolean("loadAdAfterDetail");
            isNotification = b != null && b.getBoolean("isNotification");
            boolean isShiftToHome = b != null && b.getBoolean("shiftToTopSection");
            boolean isStickyNotification = b != null && b.getBoolean("flashNewsNotification", false);
            // The GA label is computed for every tap but is only sent when the tap is a sticky
            // notification.
            String GAlabel = getFlashNewsGaLabel(b);

            if (isStickyNotification) {
                trackStickyNotification(this, "Tap", GAlabel);
                deepLink = getFlashNewsDeepLink(b);
            }
            // Checked last, so a data URI overrides both the "deepLink" extra and the flash-news
            // link.
            if (uri != null) {
                deepLink = uri.toString();
            }
            InstallReferrerReceiver.appendLog("DeeplinkTransitionActivity deepLink " + deepLink);
            DeepLinkInfo deepLinkInfo = DeepLinkParser.parse(this, deepLink);

            ActionResolver mResolve = null;
            int deeplinkcode = -1;
            // A publication code counts only when it is non-empty and not ":". In that case the
            // link's own code and a resolver for that publication are used; otherwise deeplinkcode
            // stays -1 and the resolver comes from the current context.
            if (deepLinkInfo != null && !TextUtils.isEmpty(deepLinkInfo.getPublicationCode()) && !deepLinkInfo.getPublicationCode().equalsIgnoreCase(":")) {
                deeplinkcode = deepLinkInfo.getDeepLinkCode();
                mResolve = ActionResolver.fromCode(deepLinkInfo.getPublicationCode());
            } else {
                mResolve = ActionResolver.fromContext(this);
            }
            if (isStickyNotification == false) {
                flashNewsDisplayIndex = b != null ? b.getInt("flash_news_current_display_index", -1) : -1;
            }
            boolean stickyNotificationSetting = b != null && b.getBoolean("stickyNotificationSetting");
            // Ad settings are only touched when the extra is present, so an absent key leaves the
            // stored setting as it is rather than writing false.
            if (b != null && b.containsKey("loadAdAfterDetail")) {
                AdSettings.getInstance(this).setLoadAdAfterDetail(loadAdAfterDetail);
            }
            if (stickyNotificationSetting) {
                trackStickyNotification(this, "Settings", "Tap Settings");
            }

            // When the caller sets "isFromMain", the link is launched directly whatever the config
            // flags say.
            if (b != null && b.getBoolean("isFromMain", false)) {
                if (mResolve == null) {
                    finish();
                    return;
                }
                // A non-empty title from the link replaces the "title" extra, and a link marked as
                // coming from a notification forces isNotification and the section name
                // "Notification". The same steps repeat in the direct-launch branches below.
                if (deepLinkInfo != null) {
                    String deepLinkTitle = deepLinkInfo.getTitle();
                    if (deepLinkInfo.isRich()) {
                        deepLinkInfo.isRichOptionEnabled();
                    }
                    if (!TextUtils.isEmpty(deepLinkTitle)) {
                        title = deepLinkTitle;
                    }
                    if (deepLinkInfo.isFromNotification()) {
                        isNotification = true;
                        sectionName = "Notification";
                    }
                }
                InstallReferrerReceiver.appendLog("DeeplinkTransitionActivity launch screen 5");
                DeeplinkLauncher.launch(deepLink, this, sectionName, mResolve, title, isNotification, isShiftToHome);
            } else {
                // Routing on with kill-activity: the extras are rebuilt into a new intent for the
                // main activity and this one finishes. The four config branches cover every
                // combination of the two flags, so exactly one of them runs.
                if (APP_CONFIG.isDeepLinkRoutingEnabled() && APP_CONFIG.shouldKillActivity()) {
                    Class<?> activityCls = ActivityRegistry.getInstance(this).getMainActivityClass();
                    final Intent intentNew = new Intent(this, activityCls);
                    // The link is forwarded unless it is empty or the parsed code is 0. A resolver
                    // taken from the context leaves the code at -1, so such links are always
                    // forwarded.
                    if (!TextUtils.isEmpty(deepLink) && deeplinkcode != 0) {
                        intentNew.putExtra("deepLink", deepLink);
                    }
                    intentNew.putExtra("message", message);
                    intentNew.putExtra("sectionname", sectionName);
                    intentNew.putExtra("isNotification", isNotification);
                    intentNew.putExtra("shiftToTopSection", isShiftToHome);
                    intentNew.putExtra("loadAdAfterDetail", loadAdAfterDetail);
                    if (flashNewsDisplayIndex != -1) {
                        intentNew.putExtra("flash_news_current_display_index", flashNewsDisplayIndex);
                    }
                    if (APP_CONFIG.shouldKillActivity()) {
                        intentNew.putExtra("killTheActivity", true);

                    }
                    // The resolver's publication and language ids go both as separate extras and
                    // inside the bundle built by PublicationBundleHelper.
                    if (mResolve != null) {
                        intentNew.putExtra("pubID", mResolve.publicationId);
                        intentNew.putExtra("langID", mResolve.languageId);
                        intentNew.putExtras(PublicationBundleHelper.putPublication(new Bundle(), mResolve));
                    }
                    // Sets the Notification source only when isNotification is true; see
                    // setTrackingSource.
                    setTrackingSource(SourceTracker.Source.Notification);
                    try {
                        InstallReferrerReceiver.appendLog("DeeplinkTransitionActivity launch screen 1");
                        startActivity(intentNew);
                    } catch (Exception e) {
                        InstallReferrerReceiver.appendLog("DeeplinkTransitionActivity launch error 1 " + e.getLocalizedMessage());
                        Logger.logException(e);
                    }
                    // finish runs even when startActivity threw, because that error is caught and
                    // logged first.
                    finish();
                } else if (APP_CONFIG.isDeepLinkRoutingEnabled() && !APP_CONFIG.shouldKillActivity()) {
                    if (mResolve == null) {
                        finish();
                        return;
                    }
                    if (deepLinkInfo != null) {
                        String deepLinkTitle = deepLinkInfo.getTitle();
                        if (deepLinkInfo.isRich()) {
                            deepLinkInfo.isRichOptionEnabled();
                        }
                        if (!TextUtils.isEmpty(deepLinkTitle)) {
                            title = deepLinkTitle;
                        }
                        if (deepLinkInfo.isFromNotification()) {
                            isNotification = true;
                            sectionName = "Notification";
                        }
                    }
                    InstallReferrerReceiver.appendLog("DeeplinkTransitionActivity launch screen 2");
                    DeeplinkLauncher.launch(deepLink, this, sectionName, mResolve, title, isNotification, isShiftToHome);
                } else if (!APP_CONFIG.isDeepLinkRoutingEnabled() && APP_CONFIG.shouldKillActivity()) {
                    if (mResolve == null) {
                        finish();
                        return;
                    }
                    if (deepLinkInfo != null) {
                        String deepLinkTitle = deepLinkInfo.getTitle();
                        if (deepLinkInfo.isRich() && deepLinkInfo.isRichOptionEnabled()) {
                            new StringBuilder().append("DL").append("-Rich");
                        }
                        if (!TextUtils.isEmpty(deepLinkTitle)) {
                            title = deepLinkTitle;
                        }
                        if (deepLinkInfo.isFromNotification()) {
                            isNotification = true;
                            sectionName = "Notification";
                        }
                    }
                    InstallReferrerReceiver.appendLog("DeeplinkTransitionActivity launch screen 3");
                    DeeplinkLauncher.launch(deepLink, this, sectionName, mResolve, title, isNotification, isShiftToHome);
                } else if (!APP_CONFIG.isDeepLinkRoutingEnabled() && !APP_CONFIG.shouldKillActivity()) {
                    Class<?> activityCls = ActivityRegistry.getInstance(this).getMainActivityClass();
                    final Intent intentNew = new Intent(this, activityCls);
                    if (!TextUtils.isEmpty(deepLink) && deeplinkcode != 0) {
                        intentNew.putExtra("deepLink", deepLink);
                    }
                    intentNew.putExtra("message", message);
                    intentNew.putExtra("sectionname", sectionName);
                    intentNew.putExtra("isNotification", isNotification);
                    intentNew.putExtra("shiftToTopSection", isShiftToHome);
                    intentNew.putExtra("loadAdAfterDetail", loadAdAfterDetail);
                    if (flashNewsDisplayIndex != -1) {
                        intentNew.putExtra("flash_news_current_display_index", flashNewsDisplayIndex);
                    }
                    if (APP_CONFIG.shouldKillActivity()) {
                        intentNew.putExtra("killTheActivity", true);

                    }
                    if (mResolve != null) {
                        intentNew.putExtra("pubID", mResolve.publicationId);
                        intentNew.putExtra("langID", mResolve.languageId);
                        intentNew.putExtras(PublicationBundleHelper.putPublication(new Bundle(), mResolve));
                    }
                    setTrackingSource(SourceTracker.Source.Notification);
                    try {
                        InstallReferrerReceiver.appendLog("DeeplinkTransitionActivity launch screen 4");
                        startActivity(intentNew);
                    } catch (Exception e) {
                        InstallReferrerReceiver.appendLog("DeeplinkTransitionActivity launch error 4 " + e.getLocalizedMessage());
                        Logger.logException(e);
                    }
                    finish();

                }
            }

        } catch (Exception e) {
            InstallReferrerReceiver.appendLog("DeeplinkTransitionActivity launch error " + e.getLocalizedMessage());
            Logger.logException(e);
            CrashLogger.log("publicationID " + publicationId + " deeplink "
                    + deepLink + " message " + message + " title " + title);
            // After a failure the main activity is opened only when the application reports itself
            // in the foreground; this activity finishes either way.
            if (((SharedApplication) getApplication()).isInForeground()) {
                InstallReferrerReceiver.appendLog("DeeplinkTransitionActivity launch screen 56");
                startActivity(new Intent(this, ActivityRegistry.getInstance(this).getMainActivityClass()));
            }
            finish();
        }
    }

    /**
     * For taps that are not notifications, the current source in SourceTracker is left unchanged.
     */
    private void setTrackingSource(SourceTracker.Source trackingSource) {
        if (isNotification) {
            SourceTracker.getInstance(this).setSource(trackingSource);
        }
    }

    @Override
    public void onActivityNewIntent(BaseActivity activity, Intent newIntent) {
        super.onActivityNewIntent(activity, newIntent);
    }


}
