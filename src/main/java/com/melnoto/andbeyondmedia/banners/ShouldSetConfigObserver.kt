/*
 * Waits until the watched config work stops running or being queued, then detaches, loads the
 * stored config and sets shouldBeActive only when its switch equals 1. The result goes through the
 * shared ref, which is then cleared, so together with the timeout in shouldSetConfig it fires at
 * most once.
 */
package com.melnoto.andbeyondmedia.banners

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.work.WorkInfo
import kotlin.jvm.internal.Ref

internal class ShouldSetConfigObserver(
    private val workerData: LiveData<WorkInfo>,
    private val manager: BannerManager,
    private val actualCallback: Ref.ObjectRef<((Boolean) -> Unit)?>
) : Observer<WorkInfo?> {
    override fun onChanged(workInfo: WorkInfo?) {
        if (workInfo?.state == WorkInfo.State.RUNNING || workInfo?.state == WorkInfo.State.ENQUEUED) return
        workerData.removeObserver(this)
        manager.sdkConfig = manager.storeService.getConfig()
        manager.shouldBeActive = manager.sdkConfig?.switch == 1
        actualCallback.element?.invoke(manager.shouldBeActive)
        actualCallback.element = null
    }
}
