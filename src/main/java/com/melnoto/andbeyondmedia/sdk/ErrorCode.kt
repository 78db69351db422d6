/*
 * Fixed set of failure categories the SDK distinguishes.
 */
package com.melnoto.andbeyondmedia.sdk

enum class ErrorCode {
    UNKNOWN,
    BAD_REQUEST,
    NETWORK_ERROR,
    NO_INVENTORY
}
