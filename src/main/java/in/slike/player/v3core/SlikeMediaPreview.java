package in.slike.player.v3core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Seek-preview tiles of a stream: each tile image (tileImageUrl, a format taking the page index)
 * holds rows x columns thumbnails of thumbWidth x thumbHight px; timeCounts lists the thumbnail times.
 */
public class SlikeMediaPreview implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String tileImageUrl;
    private final int rows, columns, thumbWidth, thumbHight;
    private final List<Integer> timeCounts;

    public SlikeMediaPreview(String tileImageUrl, int rows, int columns, int thumbWidth, int thumbHight, List<Integer> timeCounts) {
        this.tileImageUrl = tileImageUrl;
        this.rows = rows;
        this.columns = columns;
        this.thumbWidth = thumbWidth;
        this.thumbHight = thumbHight;
        this.timeCounts = timeCounts == null ? new ArrayList<>() : timeCounts;
    }

    public String getTileImageUrl() {
        return tileImageUrl;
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

    public List<Integer> getTimeCounts() {
        return timeCounts;
    }
}
