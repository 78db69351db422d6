/*
 * Supplies the fixed text reported when a refresh is blocked.
 */
package com.melnoto.andbeyondmedia.banners

internal object RefreshBlockedMessage : () -> String {
    override fun invoke(): String {
        return "Refresh blocked"
    }
}
