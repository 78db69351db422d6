/*
 * Replaces the thread's uncaught-exception handler. For each kind of crash it decides whether to
 * report it to Sentry and end the process, and otherwise hands it to the previous handler. The
 * settings come from the stored configuration's events section.
 */
package com.melnoto.andbeyondmedia.sdk

import io.sentry.Sentry
import java.lang.Thread.UncaughtExceptionHandler
import kotlin.system.exitProcess

class EventHandler(
    private val storeService: StoreService,
    private val defaultHandler: UncaughtExceptionHandler?
) : UncaughtExceptionHandler {
    override fun uncaughtException(thread: Thread, exception: Throwable) {
        // Crashes whose stack trace mentions the SDK package use the self setting, which defaults
        // to 100 when no config is stored.
        if (exception.stackTraceToString().contains("com.melnoto.andbeyondmedia", ignoreCase = true)) {
            if (EventHelper.shouldHandle(storeService.getConfig()?.events?.self ?: 100)) {
                Sentry.captureException(exception)
                // exitProcess ends the process here, so a handled crash never reaches the later
                // checks or the default handler.
                exitProcess(0)
            }
        }
        if (exception.stackTraceToString().contains("OutOfMemoryError", ignoreCase = true)) {
            if (EventHelper.shouldHandle(storeService.getConfig()?.events?.oom ?: 100)) {
                Sentry.captureException(exception)
                exitProcess(0)
            }
        }
        // Unlike the two cases above, other crashes default to 0 when no setting is stored.
        if (EventHelper.shouldHandle(storeService.getConfig()?.events?.other ?: 0)) {
            Sentry.captureException(exception)
            exitProcess(0)
        }
        // Reached only when no check handled the crash. A null previous handler means nothing more
        // happens.
        defaultHandler?.uncaughtException(thread, exception)
    }
}
