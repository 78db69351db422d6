package sectionhelper;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.ixvevel.np.shared.R;

import prefs.PreferenceHelper;
import sections.BottomBarSection;
import utils.ViewUtils;

/** How sections show in the bottom bar. */
public final class SectionUtils {
    private SectionUtils() {
    }

    public static CharSequence getSectionTitle(Context context, BottomBarSection section) {
        return section.getDisplayName() != null ? section.getDisplayName() : section.getSectionName();
    }

    /**
     * Shows the Briefs hint once, while its preference (ViewUtils.getPreferenceKey) is unset or
     * true; returns whether it showed.
     */
    public static boolean showBriefsHint(Context context, View bar) {
        if (!PreferenceHelper.getPreferences(context).getBoolean(ViewUtils.getPreferenceKey(context), true)) {
            return false;
        }
        Toast.makeText(context, R.string.briefs_hint, Toast.LENGTH_LONG).show();
        return true;
    }

    /** A section with a red dot has new content, so its bar is redrawn. */
    public static boolean needsRefresh(BottomBarSection section) {
        return section.isRedDotEnabled();
    }
}
