/*
 * Supplies the setConfig entry text, including the SDK version string.
 */
package com.melnoto.andbeyondmedia.banners

internal object SetConfigMessage : () -> String {
    override fun invoke(): String {
        return "%s:%s- Version:%s".format("setConfig", "entry", "1.2.7")
    }

}
