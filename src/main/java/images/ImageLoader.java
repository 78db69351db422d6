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

    /** The page indicator's colours: background, unselected dot, selected dot. */
    public static int[] getIndicatorColors(Context context) {
        return new int[]{getColor(context, R.color.indicator_background),
                getColor(context, R.color.indicator_dot_unselected), getColor(context, R.color.indicator_dot_selected)};
    }

    /** Loads the section's icon into the view. */
    public static void loadSectionIcon(android.widget.ImageView view, sections.BottomBarSection section) {
        com.bumptech.glide.Glide.with(view.getContext()).load(section.getDefaultIconUrl())
                .placeholder(getPlaceholder(view.getContext())).into(view);
    }
}
