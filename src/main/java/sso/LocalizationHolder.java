package sso;

import android.content.Context;

import com.ixvevel.ssomodule.SsoManager;

import ssocallbacks.SsoResultCallback;

/** Sign-in operations of the publication. */
public final class LocalizationHolder {
    private LocalizationHolder() {
    }

    /** Signs the user out and answers on success. */
    public static void logout(Context context, SsoResultCallback callback) {
        SsoManager.get(context).logout();
        callback.onSuccess();
    }
}
