package com.ixvevel.np.core.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/** EditText in the typeface of the app's language. */
public class CoreEditText extends AppCompatEditText {

    public CoreEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyLanguageTypeface();
    }

    /** Sets the typeface of the current language, when it has one. */
    public void applyLanguageTypeface() {
        LanguageTypeface.apply(this);
    }
}
