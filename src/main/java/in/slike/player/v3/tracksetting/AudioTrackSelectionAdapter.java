package in.slike.player.v3.tracksetting;

import com.google.android.exoplayer2.C;

/** The audio-track list of the settings (setting type 1). */
public class AudioTrackSelectionAdapter extends TrackSelectionAdapter {
    @Override
    int getTrackType() {
        return C.TRACK_TYPE_AUDIO;
    }

    @Override
    int getSettingType() {
        return 1;
    }
}
