package nw;

import android.graphics.Bitmap;

/** The answer of an image load of {@link c_2}. */
public interface a_2 {
    void onSuccess(Bitmap bitmap);

    void onError(Exception e);
}
