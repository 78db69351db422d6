/*
 * Keeps the latest unfinished reading position in shared preferences and later turns it into a
 * notification. updateProgress writes it: for a bookmark partway through, it stores the title,
 * image and deeplink under both notification keys and widget keys, and it wipes the widget keys
 * once progress reaches 100. When WorkManager runs doWork, showNotification reads the notification
 * keys and posts a notification whose tap opens the app at the deeplink. It then clears those
 * keys, so the item shows again only after updateProgress stores it anew.
 */
package com.ixvevel.np.shared.reading

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.text.TextUtils
import androidx.core.app.NotificationManagerCompat
import androidx.work.Worker
import androidx.work.WorkerParameters
import prefs.PreferenceHelper
import com.ixvevel.np.nplogger.Logger as NpLogger
import dk.LaunchIntentFactory
import dk.NotificationHelper
import hk.NotificationData
import ni.TextHelper
import og.ContentItem
import managers.SectionManager
import helpers.ContentHelper
import managers.DeepLinkParser as DeeplinkParser

class ContinueReadingWorkManager(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    /**
     * Always reports success, even when nothing was stored and no notification was posted.
     */
    override fun doWork(): Result {
        NpLogger.log("ContinueReading", "Check doWork is called=====>")
        showNotification(this.applicationContext)
        return Result.success()
    }


    companion object {

        private fun saveNotificationData(context: Context, title: String?, deeplink: String?, bookmark: ContentItem) {
            PreferenceHelper.getPreferences(context).edit().run {
                putString("continueReadingTitleNotification", title)
                putString("continueReadingImageNotification", bookmark.getImageUrl())
                putString("continueReadingDeeplinkNotification", deeplink)
                this.apply()
            }
        }

        /**
         * Besides removing the saved item, stamps the current time under
         * continueReadingTimeNotification, which nothing else in this class writes.
         */
        private fun clearNotificationData(context: Context) {
            PreferenceHelper.getPreferences(context).edit().run {
                putLong("continueReadingTimeNotification", System.currentTimeMillis())
                remove("continueReadingTitleNotification")
                remove("continueReadingImageNotification")
                remove("continueReadingDeeplinkNotification")
                this.apply()
            }
        }

        fun clearWidgetData(context: Context) {
            PreferenceHelper.getPreferences(context).edit().run {
                remove("continueReadingTitleWidget")
                remove("continueReadingImageWidget")
                remove("continueReadingDeeplinkWidget")
                remove("continueReadingCurrentTimeWidget")
                remove("continueReadingPlusTypeWidget")
                this.apply()
            }
        }

        /**
         * The widget copy also keeps a save timestamp and the plus type, which the notification
         * copy does not.
         */
        private fun saveWidgetData(context: Context, title: String?, deeplink: String?, bookmark: ContentItem) {
            PreferenceHelper.getPreferences(context).edit().run {
                putString("continueReadingTitleWidget", title)
                putString("continueReadingImageWidget", bookmark.getImageUrl())
                putString("continueReadingDeeplinkWidget", deeplink)
                putLong("continueReadingCurrentTimeWidget", System.currentTimeMillis())
                putInt("continueReadingPlusTypeWidget", bookmark.getPlusType())
                this.apply()
            }
        }

        fun updateProgress(context: Context, bookmarkPosition: Int, progress: Int, bookmark: ContentItem?) {
            // Exactly 100 clears only the widget copy; the notification copy stays, so a pending
            // notification can still show for a finished item.
            if (progress == 100) {
                clearWidgetData(context)
                return
            }
            // Saves only when the bookmark exists, its position is non-zero and at most progress,
            // and progress is below 100; for example, position 5 with progress 40 is saved, and
            // position 50 with progress 40 is skipped.
            if (bookmarkPosition == 0 || bookmark == null || bookmarkPosition > progress || progress >= 100) return
            val deeplink = DeeplinkParser.getDeeplink(context, bookmark)
            // A null or empty deeplink, or a null title, ends the call before anything is written,
            // so both copies keep their previous values.
            if ((deeplink ?: return).isEmpty()) return
            val title = bookmark.getTitle()?.toString() ?: return
            saveNotificationData(context, title, deeplink, bookmark)
            saveWidgetData(context, title, deeplink, bookmark)
            NpLogger.log("ContinueReading", "saveData_$title::$deeplink")
        }

        private fun buildContentIntent(context: Context, deeplink: String): PendingIntent? {
            return try {
                val intent = LaunchIntentFactory.createLaunchIntent(context).apply {
                    putExtra("deepLink", deeplink)
                    putExtra("sectionname", "Continue Reading")
                    putExtra("title", "Continue Reading")
                    addFlags(872415232)
                    action = "android.intent.action.MAIN"
                    addCategory("android.intent.category.LAUNCHER")
                }
                PendingIntent.getActivity(context.applicationContext, 0, intent, NotificationHelper.getPendingIntentFlags(false))
            } catch (e: Exception) {
                NpLogger.logException(e)
                null
            }
        }

        @SuppressLint("MissingPermission")
        private fun showNotification(context: Context) {
            val prefs = PreferenceHelper.getPreferences(context)
            val title = prefs.getString("continueReadingTitleNotification", null)
            val image = prefs.getString("continueReadingImageNotification", null)
            val deeplink = prefs.getString("continueReadingDeeplinkNotification", null)
            NpLogger.log("ContinueReading", "showNotification $title::$image::$deeplink")
            // Title and deeplink are required; the image may be null and is passed through
            // unchanged.
            if (TextUtils.isEmpty(deeplink) || TextUtils.isEmpty(title)) return

            val data = NotificationData().apply {
                setHeading(TextHelper.fromHtml("<b>" + SectionManager.getInstance(context).getDisplayName() + "</b>"))
                setSubHeading(null)
                setTitle(title)
                setImageUrl(image)
                setPendingIntent(buildContentIntent(context, deeplink!!))
            }
            val notification = NotificationHelper.buildNotification(context, data, true)
            NotificationManagerCompat.from(context).notify(ContentHelper.generateNotificationId(), notification.build())
            // Clearing comes after notify, so a failure while building or posting leaves the data
            // in place for the next run.
            clearNotificationData(context)
        }
    }
}
