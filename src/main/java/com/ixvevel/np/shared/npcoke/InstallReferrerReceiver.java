package com.ixvevel.np.shared.npcoke;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixvevel.np.nplogger.Logger;

import prefs.PreferenceHelper;

/**
 * Receives the install referrer and keeps it; {@link #appendLog} traces the install and deeplink
 * hand-over steps in the app's log.
 */
public class InstallReferrerReceiver extends BroadcastReceiver {

    public static final String KEY_REFERRER = "install_referrer";

    public static void appendLog(String message) {
        Logger.debug("InstallReferrer", message);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        appendLog("referrer " + referrer);
        if (referrer != null) {
            PreferenceHelper.setPreference(context, KEY_REFERRER, referrer);
        }
    }
}
