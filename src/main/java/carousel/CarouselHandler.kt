/*
 * moveLeft and moveRight only shift the index by one and hand it to show. show wraps the index,
 * creates the channel on Android 8 and later if it is missing, and posts under the message's
 * notification id so the new notification replaces the shown one. Each button carries a broadcast
 * to CarouselBroadcastReceiver with its direction, the shown index and the whole message.
 */
package carousel

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import com.ixvevel.np.shared.R
import com.seldelix.entity.notifications.GrxRichPushMessage
import com.seldelix.library.notifications.CarouselBroadcastReceiver

/**
 * Moves a rich push's carousel one item left or right (wrapping round) and shows the
 * notification again with that item and its left/right buttons.
 */
class CarouselHandler {

    fun moveLeft(context: Context, message: GrxRichPushMessage?, intent: Intent, index: Int) =
        show(context, message, index - 1)

    fun moveRight(context: Context, message: GrxRichPushMessage?, intent: Intent, index: Int) =
        show(context, message, index + 1)

    private fun show(context: Context, message: GrxRichPushMessage?, target: Int) {
        // A null message or carousel list gives an empty list, and null entries are dropped, so
        // indexes count only real items.
        val items = message?.carousals.orEmpty().filterNotNull()
        if (message == null || items.isEmpty()) return
        // floorMod keeps the result in range even for negative input: with 3 items, -1 becomes 2
        // and 3 becomes 0.
        val index = Math.floorMod(target, items.size)
        val item = items[index]
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from API 26. The channel name falls back to the channel id.
        if (Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel(message.channelId) == null) {
            manager.createNotificationChannel(NotificationChannel(message.channelId,
                message.channelName ?: message.channelId, NotificationManager.IMPORTANCE_DEFAULT))
        }
        // The binding id wins when set. Reusing the same id makes notify replace the notification
        // instead of adding one.
        val notificationId = message.notificationbindingid ?: message.notificationIdInt
        // Request codes id*2 and id*2+1 keep the two button PendingIntents distinct, since extras
        // do not make them differ and FLAG_UPDATE_CURRENT would otherwise overwrite one with the
        // other. For example, id 7 gives 14 for left and 15 for right.
        val builder = NotificationCompat.Builder(context, message.channelId)
            .setSmallIcon(message.smallIconId)
            .setContentTitle(item.title)
            .setContentText(item.content)
            .setOnlyAlertOnce(true)
            .addAction(0, context.getString(R.string.seldelix_carousel_previous), move(context, message, "left", index, notificationId * 2))
            .addAction(0, context.getString(R.string.seldelix_carousel_next), move(context, message, "right", index, notificationId * 2 + 1))
        // A tap on the body opens the item's deeplink in a new task.
        builder.setContentIntent(PendingIntent.getActivity(context, notificationId,
            Intent(Intent.ACTION_VIEW, Uri.parse(item.deeplink)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
        manager.notify(notificationId, builder.build())
    }

    private fun move(context: Context, message: GrxRichPushMessage, event: String, index: Int, requestCode: Int): PendingIntent {
        val intent = Intent(context, CarouselBroadcastReceiver::class.java)
            .putExtra("event", event)
            .putExtra("index", index)
            .putExtra("message", message)
        return PendingIntent.getBroadcast(context, requestCode, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }
}
