/*
 * Opens a fragment in a standalone activity. The static helpers put the fragment name and a
 * floating-args identifier into an intent for this class, and onCreate hands the saved state to
 * loadFragment.
 */
package com.ixvevel.np.shared.ui.activity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import base.BaseApplication;

public class FragmentContentActivity extends FragmentHostActivity {

    private static Intent createIntent(Context context, Bundle extras, String fragmentName, int floating_arg_identifier) {
        final Intent intent = new Intent(context, FragmentContentActivity.class);
        if (extras != null) {
            // Caller extras are added first, so the "fragmentName" and "floatingArgsIdentifier"
            // values below replace any keys of the same name.
            intent.putExtras(extras);
        }
        intent.putExtra("fragmentName", fragmentName);
        intent.putExtra("floatingArgsIdentifier", floating_arg_identifier);
        return intent;
    }

    /**
     * Create an intent and start an activity
     */
    public static void start(Context target, Bundle extras, String fragName, int floating_arg_identifier) {
        Reference<Context> weakRef = new WeakReference<>(target);
        // The parameter still holds target, so get() is null only when target itself is null.
        if (weakRef.get() == null) {
            return;
        }
        launch(weakRef.get(), extras, fragName, floating_arg_identifier, null);
    }

    /**
     * launch a fragment content activity to load a fragment inside with provided arguments.
     */
    public static void launch(Context context, Bundle args, String fragClsToLoad, int floating_arg_identifier, PendingIntent pi) {
        if (context == null) {
            return;
        }

        final Intent intent = createIntent(context, args, fragClsToLoad, floating_arg_identifier);
        if (pi != null) {
            // The optional PendingIntent travels under the "pi" key; a null one adds nothing.
            intent.putExtra("pi", pi);
        }
        // An application context has no task of its own, so Android requires
        // FLAG_ACTIVITY_NEW_TASK to start an activity from it.
        if (context instanceof BaseApplication) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadFragment(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
