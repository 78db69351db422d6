package in.slike.player.v3core;

/** Snapshot of the player's state, passed to IMediaStatus.onStatus. */
public class Status {
    public String id = "";
    public int currentState = -10, sourceType, playerType, volume, playedPerc, replayCount, width, height;
    public long position, duration, mediaDataLoadTime, mediaLoadTime;
    public int isAudio;
}
