/*
 * Returns the WorkInfos under the unique work name CountryDetectionWorker, blocking the calling
 * thread until WorkManager answers.
 */
package com.melnoto.andbeyondmedia.banners

import androidx.work.WorkInfo
import androidx.work.WorkManager

internal fun fetchCountryDetectionWorkers(workManager: WorkManager): List<WorkInfo> {
    return workManager.getWorkInfosForUniqueWork("CountryDetectionWorker").get()
}
