/*
 * Shows a transparent layout and, in onCreate, turns the incoming intent into a deep link. It
 * passes the link to DeeplinkLauncher with an ActionResolver built from this context, and finishes
 * at once when no link is found. The link comes from the intent's data URI unless the extras carry
 * a "deepLink" string, which wins. The activity is its own ActivityCallbacks; only the create and
 * handle-intent hooks do work, both handed to ActivityCallbacksHelper, and the other hooks are
 * left empty.
 */
package com.ixvevel.np.shared.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixvevel.np.shared.R;

import base.ActivityCallbacks;
import base.ActivityCallbacksHelper;
import base.BaseActivity;

import display.DisplayItem;

import managers.ActionResolver;

import utils.DeeplinkLauncher;

public class DeeplinkFragmentActivity extends BaseActivity implements ActivityCallbacks {

    /**
     * Stays null until readIntentExtras finds a link; a null or empty value makes launchDeeplink
     * finish the activity instead of launching.
     */
    private String deepLink;
    private String sectionName;
    private String title;
    private boolean isNotification;
    private String screenViewParam;

    private void setup() {
        readIntentExtras();
        launchDeeplink();
    }

    /**
     * read values from intent
     */
    private void readIntentExtras() {

        final Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // The data URI is read before the extras so it becomes the default for the "deepLink"
        // extra below: with only a URI the link is its string form, and with both the extra
        // replaces it.
        Uri uri = intent.getData();
        if (uri != null) {
            deepLink = uri.toString();
        }
        final Bundle bundle = getIntent().getExtras();
        // Without extras the link from the URI stays set, while title, section name and the
        // notification flag keep their defaults of null and false.
        if (bundle == null) {
            return;
        }
        deepLink = bundle.getString("deepLink", deepLink);
        title = bundle.getString("title");
        sectionName = bundle.getString("sectionname");
        screenViewParam = bundle.getString("extra_screen_view_param");
        isNotification = bundle.getBoolean("isNotification", false);
    }

    private void launchDeeplink() {
        if (TextUtils.isEmpty(deepLink)) {
            finish();
            return;
        }
        ActionResolver resolver = ActionResolver.fromContext(this);
        // The last argument is always false here, whereas DeeplinkTransitionActivity passes its
        // "shiftToTopSection" extra in that position.
        DeeplinkLauncher.launch(deepLink, this, sectionName, resolver, title, isNotification, false);
    }

    @Override
    protected ActivityCallbacks createActivityCallbacks() {
        return this;
    }

    @Override
    protected boolean shouldLockOrientation() {
        // Orientation is locked on every API level except Android O (API 26).
        return Build.VERSION.SDK_INT != Build.VERSION_CODES.O;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activty_transparent);
        // setup runs after the layout is set, so launchDeeplink may call finish before onCreate
        // returns.
        setup();
    }

    @Override
    public void onActivitySaveInstanceState(BaseActivity activity, Bundle outState) {

    }

    @Override
    public void onActivityRestoreInstanceState(BaseActivity activity, Bundle outState) {

    }

    @Override
    public void onActivityPreCreate(BaseActivity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityPostCreate(BaseActivity activity, Bundle outState) {

    }

    @Override
    public void onActivityStart(BaseActivity activity) {

    }

    @Override
    public void onActivityPostRestore(BaseActivity activity, Bundle outState) {

    }

    @Override
    public void onActivityResume(BaseActivity activity) {

    }

    @Override
    public void onActivityCreate(BaseActivity activity, Bundle savedInstanceState) {
        ActivityCallbacksHelper.handleCreate(this, activity, savedInstanceState);
    }

    @Override
    public void onDisplayItemSelected(DisplayItem di, boolean ignoreSameCheck) {

    }


    @Override
    public void onActivityPause(BaseActivity activity) {
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onActivityHandleIntent(BaseActivity activity, Intent newIntent) {
        ActivityCallbacksHelper.handleIntent(this, activity, newIntent);
    }

    @Override
    public void onActivityNewIntent(BaseActivity activity, Intent newIntent) {
    }

    @Override
    public void onActivityStop(BaseActivity activity) {

    }

    @Override
    public void onActivityDestroy(BaseActivity activity) {

    }
}
