package com.ixvevel.np.core.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import prefs.PreferenceHelper;

/**
 * The typeface of the app's current language: the font asset {@code fonts/<language code>.ttf},
 * loaded once. Null when the language has no font of its own, so the view keeps its typeface.
 */
final class LanguageTypeface {

    private static final Map<String, Typeface> CACHE = new HashMap<>();

    private LanguageTypeface() {
    }

    /** Sets the typeface of the current language on the view, when it has one. */
    static void apply(TextView view) {
        Typeface typeface = get(view.getContext());
        if (typeface != null) {
            view.setTypeface(typeface);
        }
    }

    static synchronized Typeface get(Context context) {
        String code = PreferenceHelper.getLanguageCode(context);
        if (TextUtils.isEmpty(code)) {
            return null;
        }
        if (!CACHE.containsKey(code)) {
            Typeface typeface = null;
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + code + ".ttf");
            } catch (RuntimeException e) {
                // no font for this language
            }
            CACHE.put(code, typeface);
        }
        return CACHE.get(code);
    }
}
