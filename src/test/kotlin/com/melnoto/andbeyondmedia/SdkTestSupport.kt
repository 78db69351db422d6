package com.melnoto.andbeyondmedia

import android.content.Context
import android.os.Looper
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress
import java.util.concurrent.Executor

/** A fresh WorkManager (in-memory database) for the test's application that runs work on the calling thread. */
fun initWorkManager(context: Context): WorkManager {
    val direct = Executor { it.run() }
    val configuration = Configuration.Builder().setExecutor(direct).setTaskExecutor(direct).build()
    WorkManagerImpl.setDelegate(WorkManagerImpl(context, configuration, WorkManagerTaskExecutor(direct), true))
    return WorkManager.getInstance(context)
}

/** Closes the database of the WorkManager that [initWorkManager] made. */
fun closeWorkManager(context: Context) = WorkManagerImpl.getInstance(context).workDatabase.close()

/** A local server answering each path with its body (404 for any other path). */
fun serve(vararg answers: Pair<String, MockResponse>): MockWebServer {
    val server = MockWebServer()
    server.dispatcher = object : Dispatcher() {
        override fun dispatch(request: RecordedRequest): MockResponse =
            answers.firstOrNull { request.path!!.substringBefore('?') == it.first }?.second
                ?: MockResponse().setResponseCode(404)
    }
    server.start(InetAddress.getByName("127.0.0.1"), 0)
    return server
}

fun json(body: String): MockResponse = MockResponse().setHeader("Content-Type", "application/json").setBody(body)

/** Runs the main looper until [done] holds (5 s at most). */
fun idleUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
}
