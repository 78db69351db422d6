package rd;

import com.ixvevel.np.android.volley.VolleyError;

/** Hears how the image of a DownloadImageView loads. */
public interface LoadListener {

    void onLoadSuccess();

    void onLoadError(VolleyError error);
}
