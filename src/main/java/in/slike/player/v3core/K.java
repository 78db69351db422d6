package in.slike.player.v3core;

/** Source types of a media unit and their names. */
public final class K {
    public static final int SOURCE_NONE = -10, SOURCE_HLS = 1, SOURCE_DASH = 2, SOURCE_MP4 = 3, SOURCE_MP3 = 4,
            SOURCE_YT = 5, SOURCE_DM = 6, SOURCE_FB = 7, SOURCE_GIF = 8, SOURCE_MEME = 9, SOURCE_RTMP = 10, SOURCE_DAI = 17;

    private K() {
    }

    public static String getVideoSourceType(int type) {
        switch (type) {
            case SOURCE_HLS: return "hls";
            case SOURCE_DASH: return "dash";
            case SOURCE_MP4: return "mp4";
            case SOURCE_MP3: return "mp3";
            case SOURCE_YT: return "yt";
            case SOURCE_DM: return "dm";
            case SOURCE_FB: return "fb";
            case SOURCE_GIF: return "gif";
            case SOURCE_MEME: return "meme";
            case SOURCE_RTMP: return "rtmp";
            case SOURCE_DAI: return "dai";
            default: return "na";
        }
    }

    /** Quality choices; "Auto" lets the player adapt. */
    public static String[] getBitrateValues() {
        return new String[]{"Auto", "Low", "Medium", "High"};
    }

    /** Playback speed choices. */
    public static String[] getSpeedModes() {
        return new String[]{"0.5", "1.0", "1.5", "2.0", "2.5", "3.0"};
    }

    /** Text of a playback rule that ConfigResolver.canPlay reports (0 = allowed). */
    public static String getRulesName(int rule) {
        switch (rule) {
            case 0: return "Allowed";
            case 1: return "This app is not allowed to play this media.";
            default: return "Playback not allowed.";
        }
    }

    /** A log name for a player status code: the common ones by name, any other as STATE_n. */
    public static String getPlayerStateName(int state) {
        switch (state) {
            case 5: return "PLAYING";
            case 7: return "PAUSED";
            case 8: return "BUFFERING";
            case 12: return "COMPLETED";
            default: return "STATE_" + state;
        }
    }
}
