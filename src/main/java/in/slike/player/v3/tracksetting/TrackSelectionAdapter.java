/*
 * Subclasses name a track type and a setting type. init supplies the player, the listed tracks and
 * the listener, and a tap selects that track on the player and reports its name.
 */
package in.slike.player.v3.tracksetting;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.trackselection.TrackSelectionOverride;
import com.google.common.collect.ImmutableList;

/** Lists the tracks of one type and selects the tapped one on the player. */
abstract class TrackSelectionAdapter extends SettingsListAdapter {
    ExoPlayer player;
    /**
     * The list is empty until init, so it shows no rows and getSelectedTrackName answers None.
     */
    ImmutableList<TracksInfoProvider.TrackInformation> tracks = ImmutableList.of();
    UpdateSettingsListener listener;

    abstract int getTrackType();

    abstract int getSettingType();

    public void init(ExoPlayer player, ImmutableList<TracksInfoProvider.TrackInformation> tracks, UpdateSettingsListener listener) {
        this.player = player;
        this.tracks = tracks;
        this.listener = listener;
    }

    /** The index of the selected track in the list, or -1. */
    public int getTrackSelectedIndex() {
        // If several tracks are marked selected, the first one wins.
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).isSelected()) return i;
        }
        return -1;
    }

    public String getSelectedTrackName() {
        int index = getTrackSelectedIndex();
        return index == -1 ? "None" : tracks.get(index).trackName;
    }

    public void selectTrack(TracksInfoProvider.TrackInformation track) {
        // Without a track, or before init has set a player, nothing happens and nothing is
        // reported.
        if (track == null || player == null) return;
        // Re-enables the type before overriding, which undoes a disabled state such as turned-off
        // subtitles; setOverrideForType replaces any earlier override of the same type.
        player.setTrackSelectionParameters(player.getTrackSelectionParameters().buildUpon()
                .setTrackTypeDisabled(getTrackType(), false)
                .setOverrideForType(new TrackSelectionOverride(track.trackGroup.getMediaTrackGroup(), track.trackIndex))
                .build());
        if (listener != null) listener.updateItem(getSettingType(), track.trackName, track);
    }

    @Override
    public int getItemCount() {
        return tracks.size();
    }

    @Override
    String getItemText(int position) {
        return tracks.get(position).trackName;
    }

    @Override
    boolean isItemSelected(int position) {
        return tracks.get(position).isSelected();
    }

    @Override
    void onItemClicked(int position) {
        // Guards against -1 and stale positions.
        if (position >= 0 && position < tracks.size()) selectTrack(tracks.get(position));
    }
}
