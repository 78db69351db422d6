/*
 * Lets one object follow a BaseActivity through its life. BaseActivity calls every method here
 * except onActivityCreate, onActivityHandleIntent and onDisplayItemSelected from its own
 * overrides. ActivityCallbacksHelper covers the create and intent steps.
 */
package base;

import android.content.Intent;
import android.os.Bundle;

import display.DisplayItem;

/** Receives a {@link BaseActivity}'s life-cycle steps. */
public interface ActivityCallbacks {

    void onActivitySaveInstanceState(BaseActivity activity, Bundle outState);

    /**
     * Receives the restored bundle, despite the parameter's name. BaseActivity calls
     * onActivityPostRestore right after it.
     */
    void onActivityRestoreInstanceState(BaseActivity activity, Bundle outState);

    void onActivityPreCreate(BaseActivity activity, Bundle savedInstanceState);

    void onActivityPostCreate(BaseActivity activity, Bundle outState);

    void onActivityPostRestore(BaseActivity activity, Bundle outState);

    void onActivityCreate(BaseActivity activity, Bundle savedInstanceState);

    void onActivityStart(BaseActivity activity);

    void onActivityResume(BaseActivity activity);

    void onActivityPause(BaseActivity activity);

    void onActivityStop(BaseActivity activity);

    void onActivityDestroy(BaseActivity activity);

    void onActivityHandleIntent(BaseActivity activity, Intent newIntent);

    void onActivityNewIntent(BaseActivity activity, Intent newIntent);

    void onDisplayItemSelected(DisplayItem di, boolean ignoreSameCheck);
}
