package utils;

import android.content.res.ColorStateList;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.ixvevel.np.shared.R;

/** View helpers (the screens part's members; issues 7 and 8 own the rest). */
public final class ViewUtils {

    private ViewUtils() {
    }

    /** Tints the progress bar in the app's accent colour. */
    public static void styleProgressBar(ProgressBar progressBar) {
        if (progressBar == null) {
            return;
        }
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(
                ContextCompat.getColor(progressBar.getContext(), R.color.colorAccent)));
    }
}
