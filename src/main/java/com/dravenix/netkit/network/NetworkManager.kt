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

    companion object {
        @JvmField
        val INSTANCE = NetworkManager()

        @JvmStatic
        fun getInstance(): NetworkManager = INSTANCE
    }

    fun configure(request: HttpRequest, priority: Int) = register(request.getId(), priority)
}
