/*
 * Gives subclasses empty bodies for every ActivityCallbacks step and for item selection, so each
 * subclass overrides only the hooks it uses. Screen tracking is on by default.
 */
package com.ixvevel.np.shared.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import base.ActivityCallbacks;
import base.BaseActivity;

import display.DisplayItem;

/** A {@link BaseActivity} that is its own {@link ActivityCallbacks}; every step does nothing here. */
public abstract class BaseCallbackActivity extends BaseActivity implements ActivityCallbacks {

    /**
     * Tracking is on for every subclass unless the subclass overrides this to return false.
     */
    @Override
    public boolean shouldTrackScreen() {
        return true;
    }

    /**
     * The save and restore hooks keep nothing, so a subclass that holds state must override both
     * as a pair.
     */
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
    public void onActivityPostRestore(BaseActivity activity, Bundle outState) {
    }

    @Override
    public void onActivityCreate(BaseActivity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStart(BaseActivity activity) {
    }

    @Override
    public void onActivityResume(BaseActivity activity) {
    }

    @Override
    public void onActivityPause(BaseActivity activity) {
    }

    @Override
    public void onActivityStop(BaseActivity activity) {
    }

    @Override
    public void onActivityDestroy(BaseActivity activity) {
    }

    @Override
    public void onActivityHandleIntent(BaseActivity activity, Intent newIntent) {
    }

    @Override
    public void onActivityNewIntent(BaseActivity activity, Intent newIntent) {
    }

    /**
     * Selecting a display item does nothing here, so a subclass that navigates must override this.
     */
    @Override
    public void onDisplayItemSelected(DisplayItem di, boolean ignoreSameCheck) {
    }
}
