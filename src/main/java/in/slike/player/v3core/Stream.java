package in.slike.player.v3core;

import android.text.TextUtils;

import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.livehandling.LiveStatusMDO;
import in.slike.player.v3core.utils.CoreUtilsBase;
import in.slike.player.v3core.utils.SharedPrefsUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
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
    private boolean authfromApi, intl, simulive, simulivePlaylist, simuliveDataParsed, daiFallback;
    private long duration, loadTime;
    private long[] arrMidRoll = new long[0];
    private SlikeSimuliveConfig simuliveConfig;
    private LiveStatusMDO liveStatusMDO;
    private ArrayList<Subtitle> subtitles = new ArrayList<>();
    private ArrayList<Chapters> chapters = new ArrayList<>();
    private SlikeMediaPreview slikeMediaPreview;

    /**
     * Fills stream from a media-info reply: "name", "image", "thumb", "poster", "wave", "vendor",
     * "vendor_name", "duration" (seconds), "isLive", "audioOnly", "intl", "enc", "aurl",
     * "accessType", "authfromApi", "hs", "hurl", "evtUrl", "midrolls" (seconds), "streams", a
     * list of {"type", "url", "url2"}, "subtitles" [{"lang", "srt", "vtt"}], "chapters"
     * [{"id", "title", "st" (seconds)}] and "preview" {"url", "rows", "cols", "w", "h", "times"}. loadStart is when the request began. The listener, if any,
     * gets the filled stream. Without json the stream is returned as it is, and the listener gets
     * it completed later: ConfigLoader loads (and caches) its media info by its id.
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
            JSONArray subs = json.optJSONArray("subtitles");
            for (int i = 0; subs != null && i < subs.length(); i++) {
                JSONObject o = subs.optJSONObject(i);
                if (o != null) stream.subtitles.add(new Subtitle(o.optString("lang", ""), o.optString("srt", ""), o.optString("vtt", "")));
            }
            JSONArray chs = json.optJSONArray("chapters");
            for (int i = 0; chs != null && i < chs.length(); i++) {
                JSONObject o = chs.optJSONObject(i);
                if (o != null) stream.chapters.add(new Chapters(o.optString("id", ""), o.optString("title", ""), o.optLong("st", 0) * 1000));
            }
            JSONObject pv = json.optJSONObject("preview");
            if (pv != null) {
                ArrayList<Integer> times = new ArrayList<>();
                JSONArray t = pv.optJSONArray("times");
                for (int i = 0; t != null && i < t.length(); i++) times.add(t.optInt(i));
                stream.slikeMediaPreview = new SlikeMediaPreview(pv.optString("url", ""), pv.optInt("rows", 1), pv.optInt("cols", 1),
                        pv.optInt("w", 0), pv.optInt("h", 0), times);
            }
        }
        stream.loadTime = System.currentTimeMillis() - loadStart;
        if (json == null && listener != null) ConfigLoader.get().getStream(stream.id, mediaStatus, listener);
        else if (listener != null) listener.onStreamLoaded(stream, null);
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

    /**
     * The unit of the config's type, else the first present of HLS, DASH, MP4, MP3, RTMP, else any
     * (the DAI unit not after setDaiFallback(true)).
     */
    public StreamUnit getVideo(MediaConfig conf) {
        if (conf != null && streams.containsKey(conf.getStreamType()) && !(daiFallback && conf.getStreamType() == K.SOURCE_DAI))
            return streams.get(conf.getStreamType());
        for (int type : PREFERRED) if (streams.containsKey(type)) return streams.get(type);
        for (StreamUnit unit : streams.values()) if (!(daiFallback && unit.getSourceType() == K.SOURCE_DAI)) return unit;
        return null;
    }

    public int getVideoType(MediaConfig conf) {
        StreamUnit unit = getVideo(conf);
        return unit == null ? K.SOURCE_NONE : unit.getSourceType();
    }

    /** Server time now in seconds: the local clock plus the offset TimeSyncWorker stored. */
    public void getCurrentServerTime(IGenericListener listener) {
        long offset = SharedPrefsUtils.getLongPreference(CoreUtilsBase.getLastContextUsingReflection(), "satimesynclatency", 0);
        if (listener != null) listener.onLoaded((System.currentTimeMillis() + offset) / 1000, null);
    }

    /**
     * Live status of a simulive stream at the current server time: -1 scheduled (with its start
     * time), 1 live, 0 ended (with its end time; an end time of 0 never ends). It is kept as the
     * stream's LiveStatusMDO and handed to the listener.
     */
    public void updateLiveStatusForSimulive(IGenericListener listener) {
        getCurrentServerTime((now, e) -> {
            SlikeSimuliveConfig sc = simuliveConfig == null ? new SlikeSimuliveConfig() : simuliveConfig;
            long t = (Long) now;
            if (t < sc.getStartTime()) liveStatusMDO = new LiveStatusMDO(-1, sc.getStartTime());
            else if (sc.getEndTime() > 0 && t >= sc.getEndTime()) liveStatusMDO = new LiveStatusMDO(0, sc.getEndTime());
            else liveStatusMDO = new LiveStatusMDO(1, sc.getStartTime());
            if (listener != null) listener.onLoaded(liveStatusMDO, null);
        });
    }

    /** After a DAI failure the DAI unit (key 17) is passed over by getVideo. */
    public void setDaiFallback(boolean state) {
        daiFallback = state;
    }

    public String getId() {
        return id;
    }

    public ArrayList<Subtitle> getSubtitles() {
        return subtitles;
    }

    public boolean hasChapters(String chapterId) {
        return getChapterById(chapterId) != null;
    }

    public Chapters getChapterById(String chapterId) {
        for (Chapters c : chapters) if (c.getId().equals(chapterId)) return c;
        return null;
    }

    public SlikeMediaPreview getSlikeMediaPreview() {
        return slikeMediaPreview;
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
}
