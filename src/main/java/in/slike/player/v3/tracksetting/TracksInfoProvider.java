/*
 * Walks the player's track groups, keeps the supported tracks of the requested type and names each
 * one with DefaultTrackNameProvider. Each entry keeps its group and index, so a settings adapter
 * can later build an override from it.
 */
package in.slike.player.v3.tracksetting;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Tracks;
import com.google.common.collect.ImmutableList;

/** Lists the playable tracks of one type (C.TRACK_TYPE_*) from the player's current tracks. */
public class TracksInfoProvider {
    private final DefaultTrackNameProvider nameProvider = new DefaultTrackNameProvider();

    public ImmutableList<TrackInformation> gatherSupportedTrackInfosOfType(Tracks tracks, int trackType) {
        ImmutableList.Builder<TrackInformation> list = ImmutableList.builder();
        // A null Tracks gives an empty list rather than an exception.
        if (tracks == null) return list.build();
        for (Tracks.Group group : tracks.getGroups()) {
            if (group.getType() != trackType) continue;
            for (int i = 0; i < group.length; i++) {
                if (!group.isTrackSupported(i)) continue;
                Format format = group.getTrackFormat(i);
                // i is the index inside the group, the one TrackSelectionOverride needs, not a
                // place in the returned list.
                list.add(new TrackInformation(group, i, nameProvider.getTrackName(format)));
            }
        }
        return list.build();
    }

    /** One track: its group, its index in the group and the name shown for it. */
    public static final class TrackInformation {
        public final Tracks.Group trackGroup;
        public final int trackIndex;
        public final String trackName;

        public TrackInformation(Tracks.Group trackGroup, int trackIndex, String trackName) {
            this.trackGroup = trackGroup;
            this.trackIndex = trackIndex;
            this.trackName = trackName;
        }

        /**
         * Asks the stored group, so the answer reflects the selection at the time the list was
         * gathered.
         */
        public boolean isSelected() {
            return trackGroup.isTrackSelected(trackIndex);
        }
    }
}
