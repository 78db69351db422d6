package managers

import android.content.Context
import prefs.PreferenceHelper

/**
 * The reader's display choices as stored in the preferences: theme (0 light, 1 dark), data saver
 * and video autoplay.
 */
class ThemeHolder private constructor(context: Context) {

    private val appContext = context.applicationContext

    /** False in data-saver mode: images are then shown only from the cache. */
    val downloadImages: Boolean
        get() = PreferenceHelper.getPreferences(appContext).getBoolean(KEY_DOWNLOAD_IMAGES, true)

    /** The stored autoplay choice (e.g. "wifi", "always", "never"), or null when none is stored. */
    fun autoplaySetting(): String? =
        PreferenceHelper.getPreferences(appContext).getString(KEY_AUTOPLAY, null)

    companion object {
        const val KEY_THEME = "theme"
        const val KEY_DOWNLOAD_IMAGES = "download_images"
        const val KEY_AUTOPLAY = "autoplay_setting"

        private var instance: ThemeHolder? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): ThemeHolder =
            instance ?: ThemeHolder(context).also { instance = it }

        @JvmStatic
        fun getCurrentTheme(context: Context): Int =
            PreferenceHelper.getIntPreference(context, KEY_THEME, 0)

        /** The theme the system is in (1 when it is in night mode), for the "follow system" choice. */
        @JvmStatic
        fun resolveTheme(context: Context): Int =
            if ((context.resources.configuration.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK) ==
                android.content.res.Configuration.UI_MODE_NIGHT_YES) 1 else 0

        /** The theme under the name the pickers use (1 dark). */
        @JvmStatic
        fun getThemeMode(context: Context): Int = getCurrentTheme(context)
    }
}
