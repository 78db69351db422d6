/*
 * Decodes a push payload with Moshi into a GrxPayLoadResponse, then maps it field by field onto a
 * GrxPushMessage, filling in defaults where the payload has none. Action and style types are
 * matched against their enum keys ignoring case. The custom-parameters string is decoded
 * separately into a map. One Moshi instance is built per parser and reused across calls.
 */
package parser

import com.seldelix.entity.notifications.GrxPushAction
import com.seldelix.entity.notifications.GrxPushActionButtonType
import com.seldelix.entity.notifications.GrxPushMessage
import com.seldelix.entity.notifications.GrxPushStyle
import com.seldelix.entity.notifications.GrxPushStyleType
import com.seldelix.entity.notifications.response.GrxPayLoadResponse
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/**
 * Turns a push payload (JSON) into a GrxPushMessage.
 */
class MessageParser {

    private val moshi = Moshi.Builder().build()

    fun parseMessage(message: String): Any {
        // A JSON null makes !! throw a NullPointerException, and malformed JSON makes Moshi throw.
        // Neither is caught here, so the exception reaches the caller.
        val payload = moshi.adapter(GrxPayLoadResponse::class.java).fromJson(message)!!
        // A missing channel id becomes DEFAULT_CHANNEL_ID. An action or style type that matches no
        // key becomes NONE, and missing actions give an empty list. timeBound and the
        // notification-center exclusion default to false. The small icon is always the platform
        // info icon, while the large icon, colour, notification type and FCM priorities are left
        // null.
        return GrxPushMessage(
            contentTitle = payload.contentTitle,
            contentText = payload.contentMessage,
            notificationId = payload.notificationId,
            notificationIdInt = payload.notificationIdInt,
            notificationbindingid = payload.notificationbindingid,
            channelId = payload.channelId ?: DEFAULT_CHANNEL_ID,
            channelName = payload.channelName,
            isstickynotification = payload.isstickynotification,
            closebutton = payload.closebutton,
            smallIconId = android.R.drawable.ic_dialog_info,
            smallIconColor = null,
            largeIconId = null,
            deepLink = payload.deeplink,
            projectId = payload.projectId,
            notificationType = null,
            actions = payload.actions.orEmpty().map { action ->
                GrxPushAction(
                    GrxPushActionButtonType.values().firstOrNull { it.key.equals(action.type, true) }
                        ?: GrxPushActionButtonType.NONE,
                    action.shareUrl, action.shareMessage, action.actionIconUrl, action.actionTitle
                )
            },
            style = payload.style?.let { style ->
                GrxPushStyle(
                    GrxPushStyleType.values().firstOrNull { it.key.equals(style.type, true) } ?: GrxPushStyleType.NONE,
                    style.bigPictureUrl, style.summaryText
                )
            },
            isTimeBound = payload.timeBound ?: false,
            customParams = payload.customParams?.let { parseParams(it) },
            trayPriority = payload.trayPriority,
            stateParams = payload.stateParams,
            workflowId = payload.workflowID,
            sentAt = payload.sentAt,
            url = payload.url,
            excludeFromNotificationCenter = payload.excludeFromNotificationCenter ?: false,
            fcmPriority = null,
            fcmOriginalPriority = null
        )
    }

    /** customParams is a JSON object in a string; anything else gives null. */
    private fun parseParams(json: String): Map<String, Any>? = try {
        // The decoded map is copied into a HashMap; a JSON null gives null.
        moshi.adapter<Map<String, Any>>(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java))
            .fromJson(json)?.let { HashMap(it) }
    } catch (e: Exception) {
        // Any decoding failure, such as a string that is not a JSON object, yields null here
        // instead of failing the whole message.
        null
    }

    companion object {
        /**
         * The channel used when the payload names none.
         */
        const val DEFAULT_CHANNEL_ID = "seldelix_default"
    }
}
