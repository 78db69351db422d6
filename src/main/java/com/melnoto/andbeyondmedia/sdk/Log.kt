package com.melnoto.andbeyondmedia.sdk

import android.util.Log

/** Logs at DEBUG; the message is built only here. */
fun log(msg: () -> String) = Logger.DEBUG.log(msg = msg())

fun Logger.log(tag: String = "AndBeyondMedia", msg: String) {
    when (this) {
        Logger.DEBUG -> Log.d(tag, msg)
        Logger.INFO -> Log.i(tag, msg)
        Logger.ERROR -> Log.e(tag, msg)
    }
}
