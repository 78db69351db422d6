package com.ixvevel.np.core.widget;

import android.content.Context;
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
        LanguageTypeface.apply(this);
    }

    /** Subclasses that shorten their text take the length here; this view shows all of it. */
    public void setTrimLength(int trimLength) {
    }
}
