package in.slike.player.v3core;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Seek-bar preview sprites of a stream (the media-info reply's "preview": "rows", "columns",
 * "thumbWidth", "thumbHeight", "tileImageUrl" and "timeCounts", the second of each thumbnail).
 * Each tile page holds rows x columns thumbnails; page n is tileImageUrl + n + ".jpg".
 */
public class SlikeMediaPreview implements Serializable {
    private static final long serialVersionUID = 1L;
    private int rows, columns, thumbWidth, thumbHight;
    private String tileImageUrl = "";
    private final ArrayList<Integer> timeCounts = new ArrayList<>();

    static SlikeMediaPreview parse(JSONObject json) {
        if (json == null) return null;
        SlikeMediaPreview p = new SlikeMediaPreview();
        p.rows = json.optInt("rows", 0);
        p.columns = json.optInt("columns", 0);
        p.thumbWidth = json.optInt("thumbWidth", 0);
        p.thumbHight = json.optInt("thumbHeight", 0);
        p.tileImageUrl = json.optString("tileImageUrl", "");
        JSONArray times = json.optJSONArray("timeCounts");
        if (times != null) for (int i = 0; i < times.length(); i++) p.timeCounts.add(times.optInt(i));
        return p;
    }

    public int getRows() {
        return rows;
    }

    public int getColumns() {
        return columns;
    }

    public int getThumbWidth() {
        return thumbWidth;
    }

    public int getThumbHight() {
        return thumbHight;
    }

    public String getTileImageUrl() {
        return tileImageUrl;
    }

    public List<Integer> getTimeCounts() {
        return timeCounts;
    }
}
