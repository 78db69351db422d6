/*
 * createActivityCallbacks is asked once per onCreate, and its result is kept in a field that every
 * later step checks for null. A subclass that returns null therefore turns all forwarding off.
 * Callbacks for the setup steps run after the framework's own step, except pre-create. Callbacks
 * for the teardown steps (pause, stop, destroy) run before super.
 */
package base;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import xd.AnalyticsManager;

/**
 * Base of the app's secondary screens: hands the life-cycle steps to the activity's callbacks
 * (the create and intent steps are left to the subclass), keeps portrait when asked, and logs a
 * page view on resume.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Null until onCreate, and stays null if createActivityCallbacks returns null.
     */
    private ActivityCallbacks activityCallbacks;

    /** The callbacks that receive this activity's steps, or null for none. */
    protected ActivityCallbacks createActivityCallbacks() {
        return null;
    }

    public ActivityCallbacks getActivityCallbacks() {
        return activityCallbacks;
    }

    /** True keeps the screen in portrait. */
    protected boolean shouldLockOrientation() {
        return false;
    }

    public boolean shouldTrackScreen() {
        return true;
    }

    protected boolean shouldLogPageView() {
        return true;
    }

    /** True when no other activity of the app is below this one in its task. */
    public boolean isLastActivity() {
        // isTaskRoot is true only for the first activity in its task, so a screen started on top
        // of another activity of the app returns false.
        return isTaskRoot();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Made before super.onCreate so that onActivityPreCreate runs ahead of the framework's own
        // creation, which includes restoring fragments.
        activityCallbacks = createActivityCallbacks();
        if (shouldLockOrientation()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (activityCallbacks != null) {
            activityCallbacks.onActivityPreCreate(this, savedInstanceState);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (activityCallbacks != null) {
            activityCallbacks.onActivityPostCreate(this, savedInstanceState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (activityCallbacks != null) {
            activityCallbacks.onActivityRestoreInstanceState(this, savedInstanceState);
            // Both fire here, one after the other. The framework calls onRestoreInstanceState only
            // when it has saved state to restore, so neither fires on a fresh start.
            activityCallbacks.onActivityPostRestore(this, savedInstanceState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (activityCallbacks != null) {
            activityCallbacks.onActivityStart(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both hooks must allow it. The page is named by the runtime class's simple name, so a
        // subclass called MainScreen logs "MainScreen".
        if (shouldTrackScreen() && shouldLogPageView()) {
            AnalyticsManager.track("PageView", getClass().getSimpleName(), null);
        }
        if (activityCallbacks != null) {
            activityCallbacks.onActivityResume(this);
        }
    }

    @Override
    protected void onPause() {
        // Runs before super, as in onStop and onDestroy, so the callbacks still see the activity
        // before the framework pauses it.
        if (activityCallbacks != null) {
            activityCallbacks.onActivityPause(this);
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (activityCallbacks != null) {
            activityCallbacks.onActivityStop(this);
        }
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // super runs first, so the bundle already holds the framework's view state when the
        // callbacks add their own.
        super.onSaveInstanceState(outState);
        if (activityCallbacks != null) {
            activityCallbacks.onActivitySaveInstanceState(this, outState);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (activityCallbacks != null) {
            activityCallbacks.onActivityNewIntent(this, intent);
        }
    }

    @Override
    protected void onDestroy() {
        if (activityCallbacks != null) {
            activityCallbacks.onActivityDestroy(this);
        }
        super.onDestroy();
    }
}
