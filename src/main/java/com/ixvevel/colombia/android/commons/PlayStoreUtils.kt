/*
 * Helpers that check, launch and open apps by package name from any Context. The install check and
 * the launch both report failure as false instead of throwing. Opening a store page tries the
 * market scheme first and falls back to a web url. The explicit variant targets the Play Store
 * handler directly and falls back to the implicit path.
 */
package com.ixvevel.colombia.android.commons

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import com.ixvevel.colombia.android.internal.Log

class PlayStoreUtils {
    companion object {
        @JvmStatic
        fun isAppInstalled(context: Context, packageName: String): Boolean {
            return try {
                // API 33 and up take the flags as ApplicationInfoFlags, while older levels take a
                // plain int; both mean no extra flags.
                if (Build.VERSION.SDK_INT >= 33) {
                    context.packageManager.getApplicationInfo(packageName, PackageManager.ApplicationInfoFlags.of(0L))
                } else {
                    context.packageManager.getApplicationInfo(packageName, 0)
                }
                // Reaching here means the lookup did not throw, so the package is installed;
                // NameNotFoundException marks it absent.
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }







        @JvmStatic
        fun launchApp(context: Context, packageName: String): Boolean {
            return try {
                // Null when the package is not installed or exposes no launcher activity.
                val launchIntent: Intent? = context.packageManager.getLaunchIntentForPackage(packageName)
                launchIntent?.addCategory(Intent.CATEGORY_LAUNCHER)

                if (launchIntent != null) {
                            // We found the activity now start the activity
                            context.startActivity(launchIntent)
                        } else {
                            // Throwing here sends the missing-intent case into the same catch as a
                            // lookup failure, so both are logged and return false.
                            throw PackageManager.NameNotFoundException()
                        }
                true
            } catch (error: PackageManager.NameNotFoundException) {
                Log.internal("Launch", "isAppLaunchAble", error)
                false
            }
        }




        /**
         * Open Play Store of an app in Active Context
         * @param packageName package name of an app
         */
        @JvmStatic
        fun openAppInPlayStore(context: Context, packageName: String) {
            val marketUrl: String = "market://details?id=$packageName&inline=true"
            val marketUrlParse: Uri? = Uri.parse(marketUrl)
            val intent: Intent = Intent(Intent.ACTION_VIEW, marketUrlParse)
            // Starting an activity from a non-Activity context, such as a service or the
            // application, needs FLAG_ACTIVITY_NEW_TASK.
            val activity: Boolean = context is Activity
            if (!activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            try {
                context.startActivity(intent)
            } catch (exc: ActivityNotFoundException) {
                // No app handles the market scheme, so the same page is opened as a web url; a
                // failure here is not caught and reaches the caller.
                val normalUrl: String = "http://play.google.com/store/apps/details?id=$packageName"
                val normalUrlParse: Uri? = Uri.parse(normalUrl)
                val intent: Intent = Intent(Intent.ACTION_VIEW, normalUrlParse)
                if (activity.not()) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)
            }
        }




        /**
         * Open Play Store of an app in Active Context through explicit
         * market intent
         *
         * @param packageName package name of an app
         */
        @JvmStatic
        fun openAppInPlayStoreExplicitly(context: Context, packageName: String) {
            val marketUrl: String = "market://details?id=$packageName&inline=true"
            val marketUrlParse: Uri? = Uri.parse(marketUrl)
            val intent: Intent = Intent(Intent.ACTION_VIEW, marketUrlParse)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
            intent.setPackage("com.android.vending")
            // Pinning both the package and the component leaves only the Play Store handler
            // eligible; if it is absent, startActivity throws ActivityNotFoundException.
            intent.component =
                ComponentName("com.android.vending", "com.google.android.finsky.activities.MarketDeepLinkHandlerActivity")

            try {
                context.startActivity(intent)
            } catch (exception: ActivityNotFoundException) {
                // Falls back to the implicit market intent and then to the web url.
                openAppInPlayStore(context, packageName)
            }
        }
    }
}
