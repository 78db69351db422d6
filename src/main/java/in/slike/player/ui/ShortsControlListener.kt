/*
 * Callbacks for share, WhatsApp, logo and close taps; every method defaults to an empty body.
 */
package `in`.slike.player.ui

interface ShortsControlListener {

    fun onShareClick(shareModel: ShareModel) {}

    fun onWhatsAppClick(shareModel: ShareModel) {}

    fun onLogoClick() {}

    fun onCloseClick() {}

}
