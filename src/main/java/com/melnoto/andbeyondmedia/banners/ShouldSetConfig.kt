package com.melnoto.andbeyondmedia.banners

import android.os.Handler
import android.os.Looper
import androidx.work.WorkInfo
import com.melnoto.andbeyondmedia.sdk.AndBeyondMedia
import kotlin.jvm.internal.Ref

/**
 * Checks the latest ConfigSetWorker (if any) and, once it is done running, loads the stored sdk config
 * and reports whether the sdk should be active.
 * @param manager is the instance of [BannerManager]
 * @param callback receives true when the stored config's switch is on; it receives false when there is no worker,
 * when observing fails, or when no answer came within 4 seconds. It is invoked at most once.
 */
internal fun shouldSetConfig(manager: BannerManager, callback: (Boolean) -> Unit) {
    // The observer, error path and timeout each invoke and then null this ref, so a caller that
    // runs later finds null.
    val actualCallback = Ref.ObjectRef<((Boolean) -> Unit)?>()
    actualCallback.element = callback

    val workManager = AndBeyondMedia.getWorkManager(manager.context)
    // Blocks on the future until WorkManager returns the unique work list.
    val allConfigSetWorkers: List<WorkInfo>? = workManager.getWorkInfosForUniqueWork("ConfigSetWorker").get()
    if(allConfigSetWorkers.isNullOrEmpty()) {
        actualCallback.element?.invoke(false)
        actualCallback.element = null
    } else {
        //observe the first worker until it has finished
        try {
            // Only the first work info in the list is observed.
            val workerData = workManager.getWorkInfoByIdLiveData(allConfigSetWorkers[0].id)
            workerData.observeForever(ShouldSetConfigObserver(workerData, manager, actualCallback))
        } catch (throwable: Throwable) {
            actualCallback.element?.invoke(false)
            actualCallback.element = null
        }
    }
    // Fallback after 4000 ms on the main thread: reports false unless an answer already cleared
    // the ref.
    Handler(Looper.getMainLooper()).postDelayed({
        actualCallback.element?.invoke(false)
        actualCallback.element = null
    }, 4000)
}
