package imageloading;

import android.graphics.Bitmap;
import android.text.TextUtils;

/**
 * Describes an image to load: its URL, the size it is wanted at (0 = the view's size) and the
 * bitmap config to decode it with (null = ARGB_8888).
 */
public class ImageRequest {

    public final String url;
    public final int width;
    public final int height;
    public final Bitmap.Config decodeConfig;

    public ImageRequest(String url, int width, int height, Bitmap.Config decodeConfig) {
        this.url = url;
        this.width = width;
        this.height = height;
        this.decodeConfig = decodeConfig;
    }

    /** True when the other request asks for the same image; false for null. */
    public boolean matches(ImageRequest other) {
        return other != null && TextUtils.equals(url, other.url) && width == other.width
                && height == other.height && decodeConfig == other.decodeConfig;
    }
}
