/*
 * Log levels; the config worker logs caught exceptions at ERROR.
 */
package com.melnoto.andbeyondmedia.sdk

enum class Logger {
    DEBUG,
    INFO,
    ERROR
}
