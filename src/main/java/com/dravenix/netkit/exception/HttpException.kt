/*
 * Exception whose message starts with the request url, followed by either a given error text or
 * another exception's message.
 */
package com.dravenix.netkit.exception

class HttpException: Exception{

    private val statusCode: Int = 0
    private val url: String
    private val errorBody: String? = null

    constructor(url: String, errorMessage: String): super("url: $url, $errorMessage") {
        this.url = url
    }

    constructor(url: String, e: Exception): super("url: $url, ${e.message}") {
        this.url = url
    }
}
