package in.slike.player.v3.cues;

import com.google.android.exoplayer2.text.Cue;

import java.util.List;

import in.slike.player.v3core.IMediaStatus;
import in.slike.player.v3core.Stream;
import in.slike.player.v3core.mdos.CueMDO;

/**
 * Turns the cues of a playing stream into cue points for its listener; {@link #setDelta} keeps the
 * play position they belong to.
 */
public class CueRepository {
    private final CueType type;
    private final Stream stream;
    private IMediaStatus listener;
    private long delta;
    private String jsonUrl;

    public CueRepository(CueType type, Stream stream, IMediaStatus listener) {
        this.type = type;
        this.stream = stream;
        this.listener = listener;
    }

    public void onCueData(List<Cue> cues) {
        if (listener == null || cues == null) return;
        for (Cue cue : cues) {
            if (cue != null && cue.text != null) listener.onCues(new CuePoint(cue.text.toString(), delta));
        }
    }

    public boolean isJSONFree() {
        return jsonUrl == null;
    }

    public void subscribeJsonData(String videoUrl, String evtUrl) {
        jsonUrl = evtUrl;
    }

    public void setDelta(long delta) {
        this.delta = delta;
    }

    public void destroy() {
        listener = null;
        jsonUrl = null;
    }

    /** A cue's text and the play position it arrived at. */
    public static final class CuePoint implements CueMDO {
        public final String text;
        public final long position;

        CuePoint(String text, long position) {
            this.text = text;
            this.position = position;
        }
    }
}
