package com.dravenix.netkit.network

import com.dravenix.netkit.request.HttpRequest
import java.util.concurrent.ConcurrentHashMap

/**
 * Bookkeeping of the requests in flight: id to priority. Requests send themselves; registering
 * or cancelling here does not send or stop one.
 */
class NetworkManager private constructor() {
    private val requests = ConcurrentHashMap<String, Int>()

    fun register(id: String, priority: Int) {
        requests[id] = priority
    }

    fun registerRequest(id: String, priority: Int) = register(id, priority)

    fun execute(request: HttpRequest, priority: Int) = register(request.getId(), priority)

    fun cancelRequest(id: String) {
        requests.remove(id)
    }

    fun getClient(): NetworkManager = this

    fun addRequest(id: String, priority: Int) = register(id, priority)

    fun getTracker(): NetworkManager = this

    fun track(url: String, priority: Int) = register(url, priority)

    /** Registers the request and sends it; the answer goes to the request's listener. */
    fun submitJob(request: HttpRequest, priority: Int) {
        register(request.getId(), priority)
        request.submit()
    }

    companion object {
        @JvmField
        val INSTANCE = NetworkManager()

        @JvmStatic
        fun getInstance(): NetworkManager = INSTANCE

        @JvmField
        val instance = INSTANCE

        @JvmStatic
        fun get(): NetworkManager = INSTANCE
    }

    fun configure(request: HttpRequest, priority: Int) = register(request.getId(), priority)
}
