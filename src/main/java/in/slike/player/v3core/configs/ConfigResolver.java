package in.slike.player.v3core.configs;

import android.text.TextUtils;

import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.IMediaStatus;
import in.slike.player.v3core.Stream;

/** Answers from the configs together: what may be sent, and the values shown for a media item. */
public final class ConfigResolver {
    private static final ConfigResolver INSTANCE = new ConfigResolver();
    private boolean canSendData = true;

    public static ConfigResolver get() {
        return INSTANCE;
    }

    /** Whether telemetry may be sent; the host turns it off with setCanSendData(false). */
    public boolean canSendData() {
        return canSendData;
    }

    public void setCanSendData(boolean state) {
        canSendData = state;
    }

    public boolean autoPlay() {
        return ConfigLoader.get().getPlayerConfig().isAutoPlay();
    }

    /** The config's title, else the loaded stream's name. */
    public String getMediaTitle(MediaConfig conf) {
        if (conf == null) return "";
        if (!TextUtils.isEmpty(conf.getTitle())) return conf.getTitle();
        Stream stream = ConfigLoader.get().getStream(conf.getId());
        return stream == null ? "" : stream.getName();
    }

    public String getMediaDesc(MediaConfig conf) {
        return conf == null ? "" : conf.getDesc();
    }

    public int getVolume() {
        return ConfigLoader.get().getPlayerConfig().getPlayerVolume();
    }

    /**
     * Playback rule for a media item: 0 allowed, 1 when the config server did not list this app's
     * package (Config.packageBlocking). K.getRulesName gives the text.
     */
    public int canPlay(MediaConfig conf, boolean isUserAction, IMediaStatus mediaStatus) {
        return ConfigLoader.get().getConfig().packageBlocking ? 1 : 0;
    }

    // Members the player engine (in.slike.player.v3) calls.
    public boolean autoPlayList() {
        return ConfigLoader.get().getPlayerConfig().autoRepeatList;
    }

    public boolean seekToEdge() {
        return ConfigLoader.get().getPlayerConfig().seekToEdge;
    }

    public boolean useMediaSession() {
        return ConfigLoader.get().getPlayerConfig().useMediaSession;
    }

    public boolean disableSessionSeek() {
        return ConfigLoader.get().getPlayerConfig().disableSessionSeek;
    }

    public boolean enableWallCover() {
        return ConfigLoader.get().getPlayerConfig().enableWallCover;
    }
}
