/*
 * Wraps a call result as either Success carrying data or Failure carrying the exception.
 */
package com.seldelix.entity

sealed class Response<T>(val isSuccessful: Boolean, val data: T?, val exception: Throwable?) {
    class Success<T>(data: T) : Response<T>(true, data, null)
    class Failure<T>(exception: Throwable) : Response<T>(false, null, exception)
}
