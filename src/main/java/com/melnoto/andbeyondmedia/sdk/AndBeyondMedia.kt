package com.melnoto.andbeyondmedia.sdk

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** The SDK's entry: its services, its store and the start of its background work. */
object AndBeyondMedia {
    @Volatile
    private var serviceUrl: String? = null

    /**
     * Points the config and country services at [serviceUrl], reports crashes through
     * [EventHandler], and starts the config and country workers that the ad managers wait for.
     */
    @JvmStatic
    fun initialize(context: Context, serviceUrl: String) {
        this.serviceUrl = serviceUrl
        Thread.setDefaultUncaughtExceptionHandler(
            EventHandler(getStoreService(context), Thread.getDefaultUncaughtExceptionHandler())
        )
        val workManager = getWorkManager(context)
        workManager.enqueueUniqueWork(
            "ConfigSetWorker", ExistingWorkPolicy.REPLACE,
            OneTimeWorkRequest.from(ConfigSetWorker::class.java)
        )
        workManager.enqueueUniqueWork(
            "CountryDetectionWorker", ExistingWorkPolicy.REPLACE,
            OneTimeWorkRequest.from(CountryDetectionWorker::class.java)
        )
    }

    fun getStoreService(context: Context): StoreService = StoreService(context.applicationContext)

    fun getWorkManager(context: Context): WorkManager = WorkManager.getInstance(context)

    /** Throws until [initialize] has set the service URL. */
    val configService: ConfigService
        get() = retrofit().create(ConfigService::class.java)

    val countryService: CountryService
        get() = retrofit().create(CountryService::class.java)

    private fun retrofit(): Retrofit = Retrofit.Builder()
        .baseUrl(checkNotNull(serviceUrl) { "AndBeyondMedia is not initialized" })
        .addConverterFactory(GsonConverterFactory.create())
        .build()
}
