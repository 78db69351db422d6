/*
 * Callback that reports a changed track item by its index, custom type and info.
 */
package `in`.slike.player.v3.tracksetting

interface UpdateSettingsListener {
    fun updateItem(trackIndex: Int, CUSTOM_TRACK_TYPE: String, track: TracksInfoProvider.TrackInformation)
}
