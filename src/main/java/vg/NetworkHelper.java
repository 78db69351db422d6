package vg;

import android.content.Context;

import com.ixvevel.np.android.volley.RequestQueue;
import com.ixvevel.np.android.volley.toolbox.ImageLoader;

/** The app's one image loader, on its own Volley queue. */
public final class NetworkHelper {

    private static ImageLoader imageLoader;

    private NetworkHelper() {
    }

    public static synchronized ImageLoader getImageLoader(Context context) {
        if (imageLoader == null) {
            imageLoader = new ImageLoader(new RequestQueue());
        }
        return imageLoader;
    }
}
