package com.ixvevel.np.core.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

/** A text view in the typeface of the app's language. */
public class CoreTextView extends BaseCustomFontTextView {

    public CoreTextView(Context context) {
        super(context);
        applyLanguageTypeface();
    }

    public CoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyLanguageTypeface();
    }

    /** Sets the typeface of the current language, when it has one. */
    public void applyLanguageTypeface() {
        Typeface typeface = LanguageTypeface.get(getContext());
        if (typeface != null) {
            setTypeface(typeface);
        }
    }

    /** Subclasses that shorten their text take the length here; this view shows all of it. */
    public void setTrimLength(int trimLength) {
    }
}
