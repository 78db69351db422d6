package com.ixvevel.np.core.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

/** RadioButton in the typeface of the app's language. */
public class CoreRadioButton extends AppCompatRadioButton {

    public CoreRadioButton(Context context, AttributeSet attrs) {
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
}
