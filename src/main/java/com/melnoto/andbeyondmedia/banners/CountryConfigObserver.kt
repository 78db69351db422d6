/*
 * Waits for a watched country detection work item to stop running or being queued, then detaches
 * itself and stores the detected country on the manager. A null WorkInfo counts as finished.
 */
package com.melnoto.andbeyondmedia.banners

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.work.WorkInfo

internal class CountryConfigObserver(
    private val workerData: LiveData<WorkInfo>,
    private val manager: BannerManager): Observer<WorkInfo?> {
    override fun onChanged(workInfo: WorkInfo?) {
        if (workInfo?.state == WorkInfo.State.RUNNING || workInfo?.state == WorkInfo.State.ENQUEUED) return
        workerData.removeObserver(this)
        manager.countrySetup = Triple(true, false, manager.storeService.getDetectedCountry())
    }
}
