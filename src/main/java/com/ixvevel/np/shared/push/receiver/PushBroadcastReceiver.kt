/*
 * Cancels a posted notification when a broadcast's extras carry pushBroadCastType "close", taking
 * the id from the same extras; a null context, a null intent, missing extras or any other type
 * does nothing.
 */
package com.ixvevel.np.shared.push.receiver

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle

class PushBroadcastReceiver : BroadcastReceiver() {

    companion object {}

    override fun onReceive(context: Context?, intent: Intent?) {
        (context ?: return).run {
            intent?.extras?.run {
                when (getString("pushBroadCastType")) {
                    "close" -> cancelNotification(context, this)
                }
            }
        }
    }

    private fun cancelNotification(context: Context, bundle: Bundle) {
        // Bundle.getInt yields 0 when the key is absent, so a missing id cancels notification 0.
        val notificationId = bundle
            .getInt("notificationid")
        val mgr = context
            .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        mgr.cancel(notificationId)
    }
}
