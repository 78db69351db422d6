package com.ixvevel.np.shared.ui.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import base.BaseActivity;

import sso.SsoScreenFragment;

/**
 * Hosts the fragment that the starting intent names ("fragmentName"), with the intent's extras as
 * its arguments.
 */
public abstract class FragmentHostActivity extends BaseActivity {

    /** Adds the named fragment on a fresh start; after a restore the fragment manager has it. */
    protected void loadFragment(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            return;
        }
        Bundle extras = getIntent().getExtras();
        String fragmentName = extras != null ? extras.getString("fragmentName") : null;
        Fragment fragment = createFragment(fragmentName, extras);
        if (fragment == null) {
            finish();
            return;
        }
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment, fragmentName)
                .commitNow();
    }

    private Fragment createFragment(String fragmentName, Bundle args) {
        if ("sso_login".equals(fragmentName) || "sso_cross_walk".equals(fragmentName)
                || "sso_manage_profile".equals(fragmentName)) {
            return SsoScreenFragment.newInstance(fragmentName, args);
        }
        return null;
    }
}
