package model

/** An image with one URL for the light theme and one for the dark theme. */
class ThemedImage(val lightUrl: String?, val darkUrl: String?) {

    /** The URLs for a theme: d() is the theme's own, c() the other theme's, tried when d() fails. */
    fun getUrls(isDarkMode: Boolean): ThemedUrls =
        if (isDarkMode) ThemedUrls(lightUrl, darkUrl) else ThemedUrls(darkUrl, lightUrl)

    class ThemedUrls(private val fallback: String?, private val primary: String?) {
        fun c(): String? = fallback
        fun d(): String? = primary
    }
}
