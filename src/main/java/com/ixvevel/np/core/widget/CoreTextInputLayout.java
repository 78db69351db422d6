package com.ixvevel.np.core.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputLayout;

/** TextInputLayout whose hint and field use the typeface of the app's language. */
public class CoreTextInputLayout extends TextInputLayout {

    public CoreTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyLanguageTypeface();
    }

    /** Sets the typeface of the current language, when it has one. */
    public void applyLanguageTypeface() {
        Typeface typeface = LanguageTypeface.get(getContext());
        if (typeface != null) {
            setTypeface(typeface);
            if (getEditText() != null) {
                getEditText().setTypeface(typeface);
            }
        }
    }
}
