/*
 * Lists text tracks, reported under setting type 4, and adds a way to turn subtitles off.
 */
package in.slike.player.v3.tracksetting;

import com.google.android.exoplayer2.C;

/** The subtitle list of the settings (setting type 4); subtitles can be turned off. */
public class TextTrackSelectionAdapter extends TrackSelectionAdapter {
    @Override
    int getTrackType() {
        return C.TRACK_TYPE_TEXT;
    }

    @Override
    int getSettingType() {
        return 4;
    }

    public void disableSubtitle() {
        if (player == null) return;
        // Disables the text type after clearing its overrides; selectTrack enables it again when a
        // subtitle is chosen.
        player.setTrackSelectionParameters(player.getTrackSelectionParameters().buildUpon()
                .clearOverridesOfType(C.TRACK_TYPE_TEXT)
                .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
                .build());
        // Reporting None with a null track matches what getSelectedTrackName gives when no track
        // is selected.
        if (listener != null) listener.updateItem(4, "None", null);
    }
}
