package in.slike.player.v3.cues;

/** Kinds of cue data a {@link CueRepository} serves. */
public enum CueType {
    CUEPOINT
}
