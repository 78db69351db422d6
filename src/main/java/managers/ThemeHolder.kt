package managers

import android.content.Context
import prefs.PreferenceHelper

/** The reader's display choices: theme and video autoplay. */
class ThemeHolder private constructor(private val context: Context) {

    /** The stored autoplay choice (e.g. "wifi", "always", "never"), or null when none is stored. */
    fun autoplaySetting(): String? =
        PreferenceHelper.getPreferences(context).getString(KEY_AUTOPLAY, null)

    companion object {
        const val KEY_AUTOPLAY = "autoplay_setting"

        @Volatile
        private var instance: ThemeHolder? = null

        @JvmStatic
        fun getInstance(context: Context): ThemeHolder =
            instance ?: synchronized(this) { instance ?: ThemeHolder(context.applicationContext).also { instance = it } }
    }
}
