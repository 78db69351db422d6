package imageloader;

import android.graphics.Bitmap;

/** The answer of one image load, delivered on the main thread. */
public interface BitmapCallback {
    void onSuccess(Bitmap bitmap);

    void onError(Exception e);
}
