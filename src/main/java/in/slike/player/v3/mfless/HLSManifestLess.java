/*
 * Turns a compact JSON description of an HLS stream into playlist text and serves it by request
 * URL. The constructor fills the lookup tables, then walks the JSON once. Each array entry becomes
 * one master-playlist line, and entries that carry a segment count and a URI also get a complete
 * media playlist stored under that URI. getBytes answers a request with the master text when the
 * URL's last path segment matches the master URI, or else with a media playlist whose URI occurs
 * in the URL.
 */
package in.slike.player.v3.mfless;

import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.android.exoplayer2.upstream.DataSpec;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class HLSManifestLess {
    private JSONObject jsonObject = null;
    /**
     * Playlist format selector read from the "v" key. 2 gives TS segments, 3 gives fragmented MP4
     * segments, and only these two have templates.
     */
    private int VERSION = 2;
    private final Map<Character, String> TAGMAP = new HashMap<>();
    private final Map<String, Character> KEYMAP = new HashMap<>();
    /**
     * Expands one-letter JSON keys into HLS attribute names; KEYMAP holds the same pairs reversed.
     */
    private final Map<Character, String> MAPKEY = new HashMap<>();
    private final List<Character> USEQUOTES = new ArrayList<>();
    /**
     * Media playlist header templates and EXTINF number formats, both keyed by version.
     */
    private final SparseArray<String> baseMap = new SparseArray<>();
    private final SparseArray<String> duMap = new SparseArray<>();

    private String master = null;
    private String masterURL = "";
    private int code;

    /**
     * Media playlist text keyed by the entry's "u" value. It is created in fromJson and stays null
     * when the JSON is null.
     */
    private HashMap<String, String> flavours;


    public HLSManifestLess(JSONObject jsonObject, Uri masterUri) {
        init();
        this.masterURL = masterUri.toString();
        this.code = masterUri.hashCode();
        this.jsonObject = jsonObject;
        parse();
    }

    private boolean conpare(String origin, String match, boolean append) {
        if (TextUtils.isEmpty(origin) || TextUtils.isEmpty(match)) {
            return false;
        }

        if (append) {
            // Only the last path segment, slash included, is compared, so host and directory
            // differences are ignored. Any two names starting with "/master" also count as equal,
            // e.g. "/master_720.m3u8" matches "/master.m3u8".
            origin = origin.substring(origin.lastIndexOf("/"));
            match = match.substring(match.lastIndexOf("/"));
            if (origin.equalsIgnoreCase(match)) {
                return true;
            }
            if (origin.startsWith("/master") && match.startsWith("/master")) {
                return true;
            }

        } else {
            return origin.equalsIgnoreCase(match);
        }
        return false;
    }

    private boolean findInArray(JSONArray array, int value) {
        if (array == null) {
            return false;
        }
        int len = array.length();
        for (int i = 0; i < len; i++) {
            // Non-integer entries read as -1, which no segment index equals.
            if (array.optInt(i, -1) == value) {
                return true;
            }
        }
        return false;
    }

    private String fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        Iterator<String> keyItr = jsonObject.keys();

        flavours = new HashMap<>();
        StringBuilder sbMaster = new StringBuilder();
        sbMaster.append("#EXTM3U\n\n");
        while (keyItr.hasNext()) {
            String key = keyItr.next();
            // The version applies only to flavours built after this key is reached in the
            // iteration, because getFlavour takes the current value.
            if (key.equalsIgnoreCase("v")) {
                VERSION = jsonObject.optInt(key, 2);
                continue;
            }
            JSONArray jsonArray = jsonObject.optJSONArray(key);
            if (jsonArray == null) {
                continue;
            }
            // The key's first letter picks the tag: f for variant streams, m for media renditions,
            // i for I-frame streams.
            String type = key.substring(0, 1);
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                JSONObject inner = jsonArray.optJSONObject(i);
                if (inner == null) {
                    continue;
                }

                if (inner.has("s") && inner.has("u")) {
                    flavours.put(inner.optString("u"), getFlavour(inner, VERSION));
                }
                String masterLine = getMasterLine(inner, type.charAt(0));
                if (masterLine == null) {
                    continue;
                }

                // Media lines go right after the "#EXTM3U\n\n" header
                if (masterLine.startsWith("#EXT-X-MEDIA:TYPE")) {
                    // Index 9 is the length of "#EXTM3U\n\n". Each media line is inserted ahead of
                    // the previous ones, so media lines end up in reverse order but always before
                    // every stream line.
                    sbMaster.insert(9, masterLine + "\n");
                } else {
                    sbMaster.append(masterLine);
                }

            }

        }

        master = sbMaster.toString();

        // The playlist is left in master; the return value is always null and parse ignores it.
        return null;
    }

    private String getFlavour(JSONObject flavJO, int version) {
        long duration = flavJO.optLong("d", 0);
        StringBuilder sb = new StringBuilder();
        sb.append(String.format(Locale.US, baseMap.get(version), duration));
        int segs = flavJO.optInt("s", 0);

        JSONObject timecodeObj = flavJO.optJSONObject("m");
        // Version 2 names segments s00.ts, s01.ts and so on, with at least two digits; other
        // versions use 1.m4s, 2.m4s, counting from one. Example: version 2, s=2,
        // m={"6":[0],"4.5":[1]} gives "#EXTINF:6.000000," then s00.ts, then "#EXTINF:4.500000,"
        // then s01.ts.
        for (int i = 0; i < segs; i++) {
            BigDecimal timecode = getTimecode(i, timecodeObj);
            String formatedTimecodeStr = String.format(Locale.US, duMap.get(version), timecode);
            sb.append("#EXTINF:").append(formatedTimecodeStr).append(",\n");
            if (version == 2) {
                sb.append(String.format(Locale.US, "s%02d.ts", i));
            } else {
                sb.append(i + 1).append(".m4s");
            }
            sb.append("\n");
        }
        sb.append("#EXT-X-ENDLIST\n");
        return sb.toString();
    }

    private BigDecimal[] getTimecode(JSONObject timecodeObj, int len) {
        // Same lookup as the single-index method below, run for indices 0 to len-1. Indices not
        // listed take the value stored under key "0".
        BigDecimal max = new BigDecimal(timecodeObj.optString("0", "0"));
        BigDecimal[] timecode = new BigDecimal[len];
        for (int i = 0; i < len; i++) {
            Iterator<String> timeItr = timecodeObj.keys();
            BigDecimal actualTime = max;
            while (timeItr.hasNext()) {
                String curKey = timeItr.next();
                JSONArray val = timecodeObj.optJSONArray(curKey);
                if (findInArray(val, i)) {
                    actualTime = new BigDecimal(curKey);
                    break;
                }
            }
            timecode[i] = actualTime;
        }
        return timecode;
    }

    /**
     * The "m" object maps a duration string to the indices of segments with that duration, and the
     * first key whose array contains the index wins. An index found in no array falls back to the
     * value under key "0", or zero when that key is absent; a missing object also gives zero.
     */
    private BigDecimal getTimecode(int index, JSONObject timecodeObj) {
        if (timecodeObj == null) {
            return new BigDecimal(0);
        }

        BigDecimal max = new BigDecimal(timecodeObj.optString("0", "0"));
        Iterator<String> timeItr = timecodeObj.keys();
        BigDecimal actualTime = max;
        while (timeItr.hasNext()) {
            String curKey = timeItr.next();
            JSONArray val = timecodeObj.optJSONArray(curKey);
            if (findInArray(val, index)) {
                return new BigDecimal((curKey));
            }
        }

        return actualTime;
    }

    private String getMasterLine(JSONObject json, Character tag) {

        if (json == null) {
            return null;
        }

        String pretagStr = TAGMAP.get(tag);
        StringBuilder sb = new StringBuilder();
        String key, name, val;
        char keyc;
        Iterator<String> keys = json.keys();
        String uri = null;
        while (keys.hasNext()) {
            key = keys.next();
            keyc = key.charAt(0);
            // For variant streams the URI is not an attribute; it is written alone on the line
            // after the tag.
            if (tag == 'f' && keyc == 'u') {
                name = null;
            } else {
                name = MAPKEY.get(keyc);
            }
            val = json.optString(key, "");
            if (keyc == 'u') {
                uri = val;
            }

            // Empty values and letters with no attribute name are dropped, though the URI has
            // already been captured above.
            if (val.isEmpty() || name == null) {
                continue;
            }

            sb.append(name).append("=");
            if (USEQUOTES.contains(keyc)) {
                sb.append("\"").append(val).append("\"");
            } else {
                sb.append(val);
            }

            sb.append(",");
        }

        // With no attribute written the entry yields null and fromJson skips it. Example: tag f
        // with {"b":"800000","u":"v1.m3u8"} gives "#EXT-X-STREAM-INF:BANDWIDTH=800000" then
        // "v1.m3u8" on the next line. Attributes follow the JSON key order.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
            if (tag == 'f') {
                sb.append("\n").append(uri);
            }
            sb.insert(0, pretagStr);
            sb.append("\n");
            return sb.toString();
        } else {
            return null;
        }

    }

    private void init() {

        TAGMAP.put('f', "#EXT-X-STREAM-INF:");
        TAGMAP.put('m', "#EXT-X-MEDIA:");
        TAGMAP.put('i', "#EXT-X-I-FRAME-STREAM-INF:");

        USEQUOTES.add('C');
        USEQUOTES.add('u');
        USEQUOTES.add('n');
        USEQUOTES.add('g');
        USEQUOTES.add('c');
        USEQUOTES.add('a');

        KEYMAP.put("TYPE", 't');
        KEYMAP.put("URI", 'u');
        KEYMAP.put("GROUP-ID", 'g');
        KEYMAP.put("NAME", 'n');
        KEYMAP.put("AUTOSELECT", 'A');
        KEYMAP.put("CHANNELS", 'C');
        KEYMAP.put("BANDWIDTH", 'b');
        KEYMAP.put("CODECS", 'c');
        KEYMAP.put("AVERAGE-BANDWIDTH", 'B');
        KEYMAP.put("RESOLUTION", 'r');
        KEYMAP.put("AUDIO", 'a');

        MAPKEY.put('t', "TYPE");
        MAPKEY.put('u', "URI");
        MAPKEY.put('g', "GROUP-ID");
        MAPKEY.put('n', "NAME");
        MAPKEY.put('A', "AUTOSELECT");
        MAPKEY.put('C', "CHANNELS");
        MAPKEY.put('b', "BANDWIDTH");
        MAPKEY.put('c', "CODECS");
        MAPKEY.put('B', "AVERAGE-BANDWIDTH");
        MAPKEY.put('r', "RESOLUTION");
        MAPKEY.put('a', "AUDIO");

        duMap.put(2, "%.6f");
        duMap.put(3, "%.3f");

        baseMap.put(2, "#EXTM3U\n" +
                "#EXT-X-VERSION:3\n" +
                "#EXT-X-MEDIA-SEQUENCE:0\n" +
                "#EXT-X-ALLOW-CACHE:YES\n" +
                "#EXT-X-TARGETDURATION:%d\n");

        baseMap.put(3, "#EXTM3U\n#EXT-X-VERSION:6\n#EXT-X-TARGETDURATION:%d\n" +
                "#EXT-X-PLAYLIST-TYPE:VOD\n" +
                "#EXT-X-MAP:URI=\"init.mp4\"\n");
    }

    private void parse() {
        fromJson(jsonObject);
    }

    public byte[] getBytes(DataSpec dataSpec) {
        String url = dataSpec.uri.toString();
        if (conpare(url, masterURL, true)) {
            return master.getBytes();
        }

        // Flavour keys are matched as substrings of the whole URL in HashMap order, so when
        // several keys occur in one URL the one chosen is not fixed.
        for (Map.Entry<String, String> item : flavours.entrySet()) {
            if (url.contains(item.getKey())) {
                return item.getValue().getBytes();
            }
        }
        // Null makes ManifestlessSource fall back to its network source.
        return null;
    }

    @Override
    public int hashCode() {
        return code;
    }
}
