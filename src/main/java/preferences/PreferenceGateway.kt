/*
 * Reads from its own private preferences file, separate from the app's, and returns the saved
 * popup config string, or null when none is stored.
 */
package preferences

import android.content.Context

/**
 * The push SDK's stored settings.
 */
open class PreferenceGateway(context: Context) {

    private val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    open fun getSavedPopupConfig(): String? = preferences.getString(KEY_POPUP_CONFIG, null)

    companion object {
        const val PREFERENCES_NAME = "seldelix_preferences"
        const val KEY_POPUP_CONFIG = "notification_popup_config"
    }
}
