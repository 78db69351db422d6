/*
 * Holds a serializable description of one media item: identifiers, text, artwork, access
 * credentials, stream type, locale and live/full-view flags, mostly with fluent setters. Setting a
 * slike ID maps known channel aliases to fixed IDs. Setting a TPID or URL stores it and then
 * registers the item through ConfigLoader.get().createStream. getId derives one key from whichever
 * source is set and caches it. The ad methods combine this item's third-party state with the
 * global player, config and user settings into a bit string that is sent through KMMCommunication.
 */
package in.slike.player.v3core.configs;

import android.content.Intent;
import android.text.TextUtils;
import android.webkit.URLUtil;

import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.K;
import in.slike.player.v3core.KMMCommunication;
import in.slike.player.v3core.medialoader.utils.Util;
import in.slike.player.v3core.utils.CoreUtilsBase;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

@SuppressWarnings({"unused", "InnerClassMayBeStatic", "FieldMayBeFinal"})
public final class MediaConfig implements Serializable {

    private static final long serialVersionUID = -200082035708790014L;
    private String slikeID = "", TPID = "", title = "", seotitle = "", desc = "", ID = "", ttsContent = "";
    private Object poster = null, thumb = null;
    private String URL = null, passCode = null, token = null, providerid = null;
    // Stays -10 until a constructor or setter supplies a type.
    private int streamType = -10;
    // Transient, so it is not serialized and reads back as null after deserialization.
    private transient Intent deeplinkIntent = null;
    private Locale locale = null;
    private boolean isLive = false, isFullView = false;

    // Like a non-empty TPID, marks the item as third-party for both ad checks.
    public boolean isTp;

    public MediaConfig() {

    }

    public MediaConfig(String slikeID) {
        setSlikeID(slikeID);
    }

    public MediaConfig(String slikeID, int streamType) {
        setSlikeID(slikeID);
        setStreamType(streamType);
    }

    // First publishes the bit string through getAdEligiblity, then picks a fixed five-bit code
    // from the same settings. Reassigning flag changes only the local copy. The caller's value
    // survives only for own content with skip-ad off, ads from the API key and a non-prime user.
    public void getAdEligible(String flag) {
        getAdEligiblity(flag);

        if (!isThirdPartyID() && !isTp) {
            if (ConfigLoader.get().getPlayerConfig().isSkipAd()) {
                flag = "10111";
            } else {
                if (!ConfigLoader.get().getConfig().isAdFromApiKey) {
                    flag = "11011";
                } else if (ConfigLoader.get().getUserConfig().isPrime()) {
                    flag = "11101";
                }
            }

        } else {
            flag = "01111";
        }

        // Only "11111" is sent, as Integer.parseInt("11111", 2) = 31.
        if (Objects.equals(flag, "11111")) {
            KMMCommunication.sendAdStatus(Integer.parseInt(flag, 2));
        }
    }

    // The incoming flag is overwritten. Bits in order are third-party, skip-ad, ads not from API
    // key, prime user, then a fixed 0. Example: own content, skip-ad off, ads from API key, prime
    // user gives "00010".
    public void getAdEligiblity(String flag) {
        if (isThirdPartyID() || isTp) {
            flag = "1";
        } else {
            flag = "0";
        }

        if (ConfigLoader.get().getPlayerConfig().isSkipAd()) {
            flag += "1";
        } else {
            flag += "0";
        }

        if (!ConfigLoader.get().getConfig().isAdFromApiKey) {
            flag += "1";
        } else {
            flag += "0";
        }

        if (ConfigLoader.get().getUserConfig().isPrime()) {
            flag += "1";
        } else {
            flag += "0";
        }

        flag += "0";
        // The string is always five characters, so this only suppresses the all-zero case.
        if (!flag.contains("00000")) {
            HashMap<String, String> data = new HashMap<>();
            data.put("ajbit",flag);
            KMMCommunication.setHashmapData(data);
        }

    }

    public Intent getDeeplinkIntent() {
        return deeplinkIntent;
    }

    public String getDesc() {
        return desc;
    }

    public String getId() {
        // An empty ID means not yet derived. A URL with no slike ID wins, as source type plus MD5
        // of the URL; then TPID with source type; then the hash of the TTS text; then the slike
        // ID. Once non-empty, the ID is kept even if these fields change later.
        if (ID.isEmpty()) {
            if (!TextUtils.isEmpty(URL) && TextUtils.isEmpty(slikeID)) {
                ID = K.getVideoSourceType(streamType) + "." + Util.getMD5(URL);
            } else if (!TPID.isEmpty()) {
                ID = K.getVideoSourceType(streamType) + "." + TPID;
            } else if (!ttsContent.isEmpty()) {
                ID = Integer.toString(ttsContent.hashCode());

            } else {
                ID = slikeID;
            }
        }
        return ID;
    }

    public Locale getLocale() {
        // Defaults lazily to English (India) and stores that value.
        if (locale == null) locale = new Locale("en", "IN");
        return locale;
    }

    public String getPassCode() {
        return passCode;
    }

    public Object getPoster() {
        return poster;
    }

    public String getProviderid() {
        // Falls back to a fixed provider id when none came with a passcode or token.
        return TextUtils.isEmpty(providerid) ? "cleolive" : providerid;
    }

    public String getSection() {
        return ConfigLoader.get().getPageConfig().getSection();
    }

    public String getSeotitle() {
        return seotitle;
    }

    public String getSlikeID() {
        return slikeID;
    }

    public int getStreamType() {
        return streamType;
    }

    public String getTPID() {
        return TPID;
    }

    public Object getThumb() {
        return thumb;
    }

    public String getTitle() {
        return title;
    }

    public String getToken() {
        return token;
    }

    public String getTtsContent() {
        return ttsContent;
    }

    public String getURL() {
        return URL;
    }

    public boolean isFullView() {
        return isFullView;
    }

    public boolean isLive() {
        return isLive;
    }

    public boolean isLocalContent() {
        if (TextUtils.isEmpty(URL)) return false;
        return URL.startsWith("file:") || URL.startsWith("content:");
    }

    public boolean isThirdPartyID() {
        return !TextUtils.isEmpty(TPID);
    }

    public MediaConfig setDesc(String desc) {
        this.desc = CoreUtilsBase.decodeHtml(desc);
        return this;
    }

    public void setFullView(boolean fullView) {
        isFullView = fullView;
    }

    public void setLive(boolean live) {
        isLive = live;
    }

    // Both this and setToken overwrite the same providerid field.
    public MediaConfig setPassCode(String passCode, String providerid) {
        this.passCode = passCode;
        this.providerid = providerid;
        return this;
    }

    public MediaConfig setPoster(Object poster) {
        this.poster = poster;
        return this;
    }

    public MediaConfig setSection(String section) {
        // The section lives on the global page config, so it is shared by every MediaConfig. Empty
        // values are ignored.
        if (!TextUtils.isEmpty(section)) ConfigLoader.get().getPageConfig().setSection(section);
        return this;
    }

    public void setSeotitle(String seoTitle) {
        this.seotitle = seoTitle;
    }

    public MediaConfig setSlikeID(String slikeID) {
        // Null or empty IDs throw NullPointerException.
        if (TextUtils.isEmpty(slikeID)) throw new NullPointerException("Slike ID must not be empty.");
        // Map channel aliases to their stream IDs
        switch (slikeID) {
            case "times-now-audio":
                slikeID = "1x13w1fggu";
                break;
            case "et-now-audio":
                slikeID = "1x13w1wggu";
                break;

            case "times-now":
            case "tnow1":
            case "tnow2":
            case "timesnow":
            case "timesnow-bt-hd":
                slikeID = "1x13qpaggu";
                break;
            case "mirror-now":
            case "mirrornow":
                slikeID = "1x13qpjggu";
                break;
            case "economicstimes":
            case "et-now":
            case "etnow":
                slikeID = "1x13qpcggu";
                break;
            case "zoomtv":
            case "zoom-tv":
                slikeID = "1x13qpdggu";
                break;
            // These aliases resolve to the same ID as mirror-now.
            case "mb-now":
            case "magicbricks-now":
                slikeID = "1x13qpjggu";
                break;
            // Unknown values are stored unchanged.
            default:
                break;
        }
        this.slikeID = slikeID;
        return this;
    }

    public MediaConfig setStreamType(int streamType) {
        this.streamType = streamType;
        return this;
    }

    // Strings starting with http, rtmp or rtsp are validated and stored as URL, leaving TPID as it
    // was. Anything else becomes TPID. The stream type is set before validation, so it stays
    // changed even when an invalid URL throws. createStream runs only after the field is stored.
    public MediaConfig setTPID(String tpid, int streamType) {
        if (TextUtils.isEmpty(tpid)) {
            throw new NullPointerException("TPID must not be empty.");
        } else {
            setStreamType(streamType);
            if (tpid.startsWith("http") || tpid.startsWith("rtmp") || tpid.startsWith("rtsp")) {
                if (!URLUtil.isValidUrl(tpid))
                    throw new NullPointerException("Not a valid URL.");
                URL = tpid;
            } else TPID = tpid;
            ConfigLoader.get().createStream(this);
        }
        return this;
    }

    public MediaConfig setTTSContent(String ttsContent, Locale language, Intent deeplink) {
        this.ttsContent = ttsContent;
        this.deeplinkIntent = deeplink;
        // A null language falls back to English (India), matching getLocale.
        if (language == null) locale = new Locale("en", "IN");
        else locale = language;
        return this;
    }

    public MediaConfig setThumb(Object thumb) {
        this.thumb = thumb;
        return this;
    }

    public MediaConfig setTitle(String title) {
        this.title = CoreUtilsBase.decodeHtml(title);
        return this;
    }

    public MediaConfig setToken(String token, String providerid) {
        this.token = token;
        this.providerid = providerid;
        return this;
    }

    @Deprecated
    public MediaConfig setURL(String stream, int streamType) {
        // An invalid string throws NullPointerException and leaves both URL and stream type
        // untouched.
        if (URLUtil.isValidUrl(stream)) {
            setStreamType(streamType);
            URL = stream;
            ConfigLoader.get().createStream(this);
        } else
            throw new NullPointerException("Not a valid URL.");
        return this;
    }

    public void setisTP(boolean istp) {
        this.isTp = istp;
    }
}
