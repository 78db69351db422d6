package utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import prefs.PreferenceHelper;

/** Small helpers for views. */
public final class ViewUtils {

    private ViewUtils() {
    }

    public static void hide(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public static void show(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /** False for null, and for an activity (or a wrapper of one) that is finishing or destroyed. */
    public static boolean isValidContext(Context context) {
        Context c = context;
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        if (c instanceof Activity) {
            Activity activity = (Activity) c;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return context != null;
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** Stops the view's animation and, for an image view, its image load, and drops the image. */
    public static void clear(View view) {
        if (view == null) {
            return;
        }
        view.clearAnimation();
        if (view instanceof ImageView) {
            if (isValidContext(view.getContext())) {
                Glide.with(view.getContext()).clear(view);
            }
            ((ImageView) view).setImageDrawable(null);
        }
    }

    /** The activity the context belongs to, or null. */
    public static Activity findActivity(Context context) {
        Context c = context;
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    /** The preference that says whether the Briefs hint is still to show, per language. */
    public static String getPreferenceKey(Context context) {
        return "show_briefs_hint_" + PreferenceHelper.getLanguageCode(context);
    }

    /** Tints the progress bar in the app's accent colour. */
    public static void styleProgressBar(android.widget.ProgressBar progressBar) {
        if (progressBar == null) {
            return;
        }
        progressBar.setIndeterminateTintList(android.content.res.ColorStateList.valueOf(
                androidx.core.content.ContextCompat.getColor(progressBar.getContext(), com.ixvevel.np.shared.R.color.colorAccent)));
    }
}
