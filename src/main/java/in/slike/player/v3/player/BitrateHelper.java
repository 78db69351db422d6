package in.slike.player.v3.player;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import in.slike.player.v3core.IMediaStatus;
import in.slike.player.v3core.K;

/**
 * Applies the quality buckets of K.getBitrateValues() ("AUTO", "LOW", "MEDIUM", "HIGH") to the
 * video renderer: AUTO lets the adaptive selection choose, the others fix the lowest, middle or
 * highest bitrate track.
 */
public class BitrateHelper {
    private final DefaultTrackSelector selector;
    private final AdaptiveTrackSelection.Factory adaptiveFactory;
    private int rendererIndex = 0;

    public BitrateHelper(DefaultTrackSelector selector, AdaptiveTrackSelection.Factory adaptiveFactory) {
        this.selector = selector;
        this.adaptiveFactory = adaptiveFactory;
    }

    public DefaultTrackSelector getSelector() {
        return selector;
    }

    public void setRendererIndex(int rendererIndex) {
        this.rendererIndex = rendererIndex;
    }

    /** The buckets that can be told apart: all of them with two or more video tracks, else AUTO. */
    public String[] getAvailableBitrates(IMediaStatus status) {
        return videoTracks().size() > 1 ? K.getBitrateValues() : new String[]{K.getBitrateValues()[0]};
    }

    public void setBucket(String bucket) {
        MappingTrackSelector.MappedTrackInfo info = selector.getCurrentMappedTrackInfo();
        if (info == null || rendererIndex >= info.getRendererCount()) return;
        TrackGroupArray groups = info.getTrackGroups(rendererIndex);
        DefaultTrackSelector.Parameters.Builder builder = selector.getParameters().buildUpon();
        List<int[]> tracks = videoTracks();
        int pos = Arrays.asList(K.getBitrateValues()).indexOf(bucket);
        if (pos <= 0 || tracks.isEmpty()) {
            builder.clearSelectionOverrides(rendererIndex);
        } else {
            // tracks are sorted by bitrate: LOW takes the first, HIGH the last, MEDIUM the middle
            int[] track = pos == 1 ? tracks.get(0) : pos == 2 ? tracks.get(tracks.size() / 2) : tracks.get(tracks.size() - 1);
            builder.setSelectionOverride(rendererIndex, groups, new DefaultTrackSelector.SelectionOverride(track[0], track[1]));
        }
        selector.setParameters(builder.build());
    }

    /** {group, track, bitrate} of each playable track of the renderer, lowest bitrate first. */
    private List<int[]> videoTracks() {
        List<int[]> list = new ArrayList<>();
        MappingTrackSelector.MappedTrackInfo info = selector.getCurrentMappedTrackInfo();
        if (info == null || rendererIndex >= info.getRendererCount()) return list;
        TrackGroupArray groups = info.getTrackGroups(rendererIndex);
        for (int g = 0; g < groups.length; g++) {
            TrackGroup group = groups.get(g);
            for (int t = 0; t < group.length; t++) {
                if (info.getTrackSupport(rendererIndex, g, t) != RendererCapabilities.FORMAT_HANDLED) continue;
                Format format = group.getFormat(t);
                list.add(new int[]{g, t, format.bitrate});
            }
        }
        list.sort((a, b) -> Integer.compare(a[2], b[2]));
        return list;
    }
}
