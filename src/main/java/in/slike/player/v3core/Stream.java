package in.slike.player.v3core;

import android.text.TextUtils;

import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.livehandling.LiveStatusMDO;
import in.slike.player.v3core.utils.CoreUtilsBase;
import in.slike.player.v3core.utils.SharedPrefsUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Metadata of one media item as its media-info reply gives it: titles and images, live and
 * duration, DRM access (enc, aurl, accessType, keyiv "encBase##iv##streamid") and the playable
 * units keyed by source type (K.SOURCE_*).
 */
public class Stream implements Serializable {
    private static final long serialVersionUID = 1L;
    /** Order in which getVideo picks a unit when the media config names no type. */
    private static final int[] PREFERRED = {K.SOURCE_HLS, K.SOURCE_DASH, K.SOURCE_MP4, K.SOURCE_MP3, K.SOURCE_RTMP};
    public String id = "", ts = "", aurl = "", keyiv = "";
    public boolean enc;
    public HashMap<Integer, StreamUnit> streams = new HashMap<>();
    private String name = "", image = "", thumb = "", poster = "", wave = "", vendor = "", vendorName = "", hs = "", hurl = "", evtUrl = "", daiId = "";
    private String playingSlikeId = "", simuliveId = "";
    private int accessType, isLive, audioOnly;
    private boolean authfromApi, intl, simulive, simulivePlaylist, simuliveDataParsed;
    private long duration, loadTime;
    private long[] arrMidRoll = new long[0];
    private SlikeSimuliveConfig simuliveConfig;
    private LiveStatusMDO liveStatusMDO;

    /**
     * Fills stream from a media-info reply: "name", "image", "thumb", "poster", "wave", "vendor",
     * "vendor_name", "duration" (seconds), "isLive", "audioOnly", "intl", "enc", "aurl",
     * "accessType", "authfromApi", "hs", "hurl", "evtUrl", "midrolls" (seconds) and "streams", a
     * list of {"type", "url", "url2"}. loadStart is when the request began. The listener, if any,
     * gets the filled stream.
     */
    public static Stream parseStream(Stream stream, IMediaStatus mediaStatus, JSONObject json, long loadStart, IStreamListener listener) {
        if (stream == null) stream = new Stream();
        if (json != null) {
            if (TextUtils.isEmpty(stream.id)) stream.id = json.optString("id", "");
            stream.name = CoreUtilsBase.decodeHtml(json.optString("name", ""));
            stream.image = json.optString("image", "");
            stream.thumb = json.optString("thumb", "");
            stream.poster = json.optString("poster", "");
            stream.wave = json.optString("wave", "");
            stream.vendor = json.optString("vendor", "");
            stream.vendorName = json.optString("vendor_name", "");
            stream.duration = json.optLong("duration", 0) * 1000;
            stream.isLive = json.optInt("isLive", 0);
            stream.audioOnly = json.optInt("audioOnly", 0);
            stream.intl = json.optBoolean("intl", false);
            stream.enc = json.optBoolean("enc", false);
            stream.aurl = json.optString("aurl", "");
            stream.accessType = json.optInt("accessType", 0);
            stream.authfromApi = json.optBoolean("authfromApi", false);
            stream.hs = json.optString("hs", "");
            stream.hurl = json.optString("hurl", "");
            stream.evtUrl = json.optString("evtUrl", "");
            stream.slikeMediaPreview = SlikeMediaPreview.parse(json.optJSONObject("preview"));
            JSONArray mid = json.optJSONArray("midrolls");
            if (mid != null) {
                stream.arrMidRoll = new long[mid.length()];
                for (int i = 0; i < mid.length(); i++) stream.arrMidRoll[i] = mid.optLong(i) * 1000;
            }
            JSONArray units = json.optJSONArray("streams");
            if (units != null) {
                for (int i = 0; i < units.length(); i++) {
                    JSONObject u = units.optJSONObject(i);
                    if (u == null || TextUtils.isEmpty(u.optString("url", ""))) continue;
                    int type = u.optInt("type", K.SOURCE_NONE);
                    stream.streams.put(type, new StreamUnit(type, u.optString("url"), u.optString("url2", "")));
                }
            }
        }
        stream.loadTime = System.currentTimeMillis() - loadStart;
        if (listener != null) listener.onStreamLoaded(stream, null);
        return stream;
    }

    /** A stream for media given by URL or third-party id: one unit of the config's type. */
    public static Stream createStream(MediaConfig conf) {
        Stream stream = new Stream();
        if (conf == null) return stream;
        stream.id = conf.getId();
        String src = !TextUtils.isEmpty(conf.getURL()) ? conf.getURL() : conf.getTPID();
        if (!TextUtils.isEmpty(src)) stream.streams.put(conf.getStreamType(), new StreamUnit(conf.getStreamType(), src, ""));
        return stream;
    }

    /** The unit of the config's type, else the first present of HLS, DASH, MP4, MP3, RTMP, else any. */
    public StreamUnit getVideo(MediaConfig conf) {
        if (conf != null && streams.containsKey(conf.getStreamType())) return streams.get(conf.getStreamType());
        for (int type : PREFERRED) if (streams.containsKey(type)) return streams.get(type);
        return streams.isEmpty() ? null : streams.values().iterator().next();
    }

    public int getVideoType(MediaConfig conf) {
        StreamUnit unit = getVideo(conf);
        return unit == null ? K.SOURCE_NONE : unit.getSourceType();
    }

    /** Server time now: the local clock plus the offset TimeSyncWorker stored. */
    public void getCurrentServerTime(IGenericListener listener) {
        long offset = SharedPrefsUtils.getLongPreference(CoreUtilsBase.getLastContextUsingReflection(), "satimesynclatency", 0);
        if (listener != null) listener.onLoaded(System.currentTimeMillis() + offset, null);
    }

    public String getId() {
        return id;
    }

    public HashMap<Integer, StreamUnit> getStreams() {
        return streams;
    }

    public boolean isMediaExists() {
        return !streams.isEmpty();
    }

    public boolean isAuthfromApi() {
        return authfromApi;
    }

    public int getAccessType() {
        return accessType;
    }

    public boolean isEnc() {
        return enc;
    }

    public String getAurl() {
        return aurl;
    }

    public String getKeyiv() {
        return keyiv;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getThumb() {
        return thumb;
    }

    public String getPoster() {
        return poster;
    }

    public String getWave() {
        return wave;
    }

    public String getVendor() {
        return vendor;
    }

    public String getVendor_name() {
        return vendorName;
    }

    public long getDuration() {
        return duration;
    }

    public int getIsLive() {
        return isLive;
    }

    public int getAudioOnly() {
        return audioOnly;
    }

    public boolean isIntl() {
        return intl;
    }

    public long getLoadTime() {
        return loadTime;
    }

    public long[] getArrMidRoll() {
        return arrMidRoll;
    }

    public boolean hasHS() {
        return !TextUtils.isEmpty(hs);
    }

    public String getHs() {
        return hs;
    }

    public void removeHs() {
        hs = "";
    }

    public String getHurl() {
        return hurl;
    }

    public String getEvtUrl() {
        return evtUrl;
    }

    public String getDaiId() {
        return daiId;
    }

    public void setDaiId(String daiId) {
        this.daiId = daiId;
    }

    public LiveStatusMDO getLiveStatusMDO() {
        return liveStatusMDO;
    }

    public void setLiveStatusMDO(LiveStatusMDO mdo) {
        liveStatusMDO = mdo;
    }

    public SlikeSimuliveConfig getSimuliveConfig() {
        return simuliveConfig;
    }

    public void setSimuliveConfig(SlikeSimuliveConfig config) {
        simuliveConfig = config;
    }

    public void setSimuliveDataParsed(boolean state) {
        simuliveDataParsed = state;
    }

    public boolean isSimuliveDataParsed() {
        return simuliveDataParsed;
    }

    public boolean isSimulive() {
        return simulive;
    }

    public void setSimulive(boolean state) {
        simulive = state;
    }

    public boolean isSimulivePlaylist() {
        return simulivePlaylist;
    }

    public void setSimulivePlaylist(boolean state) {
        simulivePlaylist = state;
    }

    public String getPlayingSlikeId() {
        return playingSlikeId;
    }

    public void setPlayingSlikeId(String id) {
        playingSlikeId = id;
    }

    public String getSimuliveId() {
        return simuliveId;
    }

    public void setSimuliveId(String id) {
        simuliveId = id;
    }

    private SlikeMediaPreview slikeMediaPreview;

    /** The seek-bar preview sprites ("preview" of the media-info reply), or null. */
    public SlikeMediaPreview getSlikeMediaPreview() {
        return slikeMediaPreview;
    }
}
