/*
 * A radio button that exposes CoreRadioButton's language typeface step as a public applyFont call.
 */
package com.ixvevel.np.shared.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.ixvevel.np.core.widget.CoreRadioButton;

public class LanguageFontRadioButton extends CoreRadioButton {
    public LanguageFontRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void applyFont() {
        applyLanguageTypeface();
    }
}
