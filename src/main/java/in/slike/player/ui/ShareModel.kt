/*
 * Mutable holder of the title, media id and image URL passed to share callbacks.
 */
package `in`.slike.player.ui

class ShareModel{

    var title:String = ""
    var mediaId:String = ""
    var imgUrl:String = ""

}
