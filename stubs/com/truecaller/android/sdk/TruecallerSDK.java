// Stand-in for the Truecaller SDK (com.truecaller.android.sdk), a sign-in service that no registry
// here serves. A profile request answers later on the main looper with a failure; only a test's own
// call (deliverProfileForTest) makes the next request deliver a profile.
package com.truecaller.android.sdk;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import java.util.Locale;

public class TruecallerSDK {

    private static TruecallerSDK instance;
    private static TrueProfile testProfile;

    private final TruecallerSdkScope scope;

    private TruecallerSDK(TruecallerSdkScope scope) {
        this.scope = scope;
    }

    public static void init(TruecallerSdkScope scope) {
        instance = new TruecallerSDK(scope);
    }

    public static TruecallerSDK getInstance() {
        if (instance == null) {
            throw new IllegalStateException("TruecallerSDK.init was not called");
        }
        return instance;
    }

    /** Test use only: the next profile request delivers this profile. */
    public static void deliverProfileForTest(TrueProfile profile) {
        testProfile = profile;
    }

    public void setLocale(Locale locale) {
    }

    public void getUserProfile(FragmentActivity activity) {
        final TrueProfile profile = testProfile;
        testProfile = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (profile != null) {
                scope.callback.onSuccessProfileShared(profile);
            } else {
                scope.callback.onFailureProfileShared(new TrueError(TrueError.ERROR_TYPE_INTERNAL));
            }
        });
    }

    public void onActivityResultObtained(FragmentActivity activity, int requestCode, int resultCode, Intent data) {
    }
}
