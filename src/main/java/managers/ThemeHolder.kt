package managers

import android.content.Context
import prefs.PreferenceHelper

/** The app's theme (0 light, 1 dark) and its data-saver choice, as stored in the preferences. */
class ThemeHolder private constructor(context: Context) {

    private val appContext = context.applicationContext

    /** False in data-saver mode: images are then shown only from the cache. */
    val downloadImages: Boolean
        get() = PreferenceHelper.getPreferences(appContext).getBoolean(KEY_DOWNLOAD_IMAGES, true)

    companion object {
        const val KEY_THEME = "theme"
        const val KEY_DOWNLOAD_IMAGES = "download_images"

        private var instance: ThemeHolder? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): ThemeHolder =
            instance ?: ThemeHolder(context).also { instance = it }

        @JvmStatic
        fun getCurrentTheme(context: Context): Int =
            PreferenceHelper.getIntPreference(context, KEY_THEME, 0)
    }
}
