/*
 * Turns the stored permission-popup JSON into a PermissionPopupConfig. Blank, unreadable or
 * null-decoding input falls back to the default config. Moshi is built afresh on each call.
 */
package parser

import com.seldelix.entity.notifications.response.NotificationPopupResponse
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import config.PermissionPopupConfig
import logging.Logger2
import java.io.IOException

/**
 * Reads the saved permission-popup JSON into a PermissionPopupConfig.
 */
object PopupConfigParser {

    @JvmStatic
    fun parse(json: String?): PermissionPopupConfig {
        // Null, empty or whitespace-only input returns the default config without parsing.
        if (json.isNullOrBlank()) return PermissionPopupConfig()
        // Only IOException and JsonDataException are caught and logged. Either of them, or a JSON
        // null, reaches the elvis operator and returns the default.
        val response = try {
            Moshi.Builder().build().adapter(NotificationPopupResponse::class.java).fromJson(json)
        } catch (e: IOException) {
            Logger2.debug("NotificationPermission", "popup config not readable: $e")
            null
        } catch (e: JsonDataException) {
            Logger2.debug("NotificationPermission", "popup config not readable: $e")
            null
        } ?: return PermissionPopupConfig()
        // An absent "enabled" reads as false; each text and the colour stay null when their nested
        // object is missing.
        return PermissionPopupConfig(
            enabled = response.enabled ?: false,
            title = response.title?.text,
            message = response.message?.text,
            allowButtonText = response.allowBtn?.text,
            laterButtonText = response.laterBtn?.text,
            backgroundColor = response.backgroundColor?.value
        )
    }
}
