package com.ixvevel.ssomodule;

import android.content.Context;

/**
 * The app's access to the sign-in module: the user who is signed in, or null.
 */
public final class SsoManager {

    private static SsoManager instance;

    private Object user;

    private SsoManager() {
    }

    public static synchronized SsoManager getInstance(Context context) {
        if (instance == null) {
            instance = new SsoManager();
        }
        return instance;
    }

    public Object getUser() {
        return user;
    }
}
