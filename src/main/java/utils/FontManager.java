package utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import prefs.PreferenceHelper;

/** The typeface of the chosen language: the asset fonts/<language code>.ttf, or null without one. */
public final class FontManager {
    private FontManager() {
    }

    public static Typeface getTypeface(Context context) {
        String code = PreferenceHelper.getLanguageCode(context);
        if (TextUtils.isEmpty(code)) {
            return null;
        }
        try {
            return Typeface.createFromAsset(context.getAssets(), "fonts/" + code + ".ttf");
        } catch (RuntimeException e) {
            return null;
        }
    }
}
