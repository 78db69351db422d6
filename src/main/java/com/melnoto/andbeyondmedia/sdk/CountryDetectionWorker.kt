/*
 * Runs as a WorkManager job that fetches the device's country from the country service and saves
 * it in the SDK's store. It returns success only when a country was saved; any other outcome
 * returns failure, which WorkManager does not retry.
 */
package com.melnoto.andbeyondmedia.sdk

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters

/** Looks up the device's country and stores it for the banners' country setup. */
class CountryDetectionWorker(private val context: Context, params: WorkerParameters) :
    Worker(context, params) {
    override fun doWork(): Result {
        try {
            val response = AndBeyondMedia.countryService.getConfig().execute()
            val country = response.body()?.countryCode
            // An unsuccessful HTTP status or a body without countryCode leaves the stored country
            // unchanged.
            if (response.isSuccessful && country != null) {
                AndBeyondMedia.getStoreService(context).setDetectedCountry(country)
                return Result.success()
            }
        } catch (e: Throwable) {
            // Any exception or error thrown by the call is logged and falls through to failure.
            Logger.ERROR.log(msg = e.message ?: "")
        }
        return Result.failure()
    }
}
