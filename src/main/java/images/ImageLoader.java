package images;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.ixvevel.np.shared.R;

/** The app's image placeholder and colour look-ups. */
public final class ImageLoader {

    private ImageLoader() {
    }

    /** The drawable shown while an image loads and when it fails. */
    public static int getPlaceholder(Context context) {
        return R.drawable.image_placeholder;
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }
}
