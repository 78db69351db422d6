package xj

import android.content.Context

/**
 * Holds the app's ad-request state; one instance per process.
 */
class AdRequestController private constructor() {

    private val lifecycleHandler = LifecycleHandler()

    fun getLifecycleHandler(): LifecycleHandler = lifecycleHandler

    /** Follows the process between foreground and background, so requests start only in front. */
    class LifecycleHandler {
        var isInForeground: Boolean = false
            private set

        fun onForeground() {
            isInForeground = true
        }

        fun onBackground() {
            isInForeground = false
        }
    }

    companion object {
        @Volatile
        private var instance: AdRequestController? = null

        @JvmStatic
        fun getInstance(context: Context): AdRequestController =
            instance ?: synchronized(this) { instance ?: AdRequestController().also { instance = it } }
    }
}
