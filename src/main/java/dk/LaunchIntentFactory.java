package dk;

import android.content.Context;
import android.content.Intent;

import app.ActivityRegistry;

/** The intent that opens the app's launcher screen. */
public final class LaunchIntentFactory {

    private LaunchIntentFactory() {
    }

    public static Intent createLaunchIntent(Context context) {
        return new Intent(context, ActivityRegistry.getInstance(context).getMainActivityClass());
    }
}
