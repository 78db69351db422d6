/*
 * Runs as a WorkManager job that fetches the SDK configuration for this app's package name and
 * saves it through StoreService. The job reports success whenever a stored configuration exists
 * afterwards, even if this fetch failed. It reports failure only when nothing is stored.
 */
package com.melnoto.andbeyondmedia.sdk

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import retrofit2.Response

class ConfigSetWorker(private val context: Context, params: WorkerParameters) :
    Worker(context, params) {
    override fun doWork(): Result {
        val storeService: StoreService = AndBeyondMedia.getStoreService(context)
        try {
            val configService: ConfigService = AndBeyondMedia.configService

            val call = configService.getConfig(context.packageName)
            // execute() blocks the calling thread, which suits Worker.doWork because WorkManager
            // runs it on a background thread.
            val response: Response<SDKConfig> = call.execute()

            return if (response.isSuccessful && response.body() != null) {
                storeService.setConfig(response.body()!!)
                Result.success()
            } else {
                // A failed or empty response still counts as success when an earlier configuration
                // is already stored.
                if (storeService.getConfig() == null) {
                    return Result.failure()
                } else {
                    return Result.success() ?: Result.failure()
                }
            }

        } catch (e: Throwable) {
            // Any exception, including a network failure, falls through to the stored-config check
            // below.
            Logger.ERROR.log(msg = e.message ?: "")
        }
        return if (storeService.getConfig() == null) Result.failure() else Result.success() ?: Result.failure()
    }
}
