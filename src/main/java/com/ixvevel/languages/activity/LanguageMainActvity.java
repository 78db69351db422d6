/*
 * Activity whose content fragment is a LanguageListFragment and which also passes runtime
 * permission results on to the shared PermissionHelper.
 */
package com.ixvevel.languages.activity;

import com.ixvevel.np.shared.ui.activity.MainActivity;

import fragments.BaseFragment;
import languagelist.LanguageListFragment;
import permissions.PermissionHelper;

public class LanguageMainActvity extends MainActivity {

    @Override
    protected BaseFragment createFragment() {
        return new LanguageListFragment();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The superclass handles the result first, then the helper gets the same arguments along
        // with this activity so it can respond to the request.
        PermissionHelper.getInstance(getApplicationContext()).onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
