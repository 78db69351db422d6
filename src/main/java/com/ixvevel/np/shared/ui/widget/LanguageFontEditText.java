/*
 * An edit text that exposes CoreEditText's language typeface step as a public applyFont call.
 */
package com.ixvevel.np.shared.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.ixvevel.np.core.widget.CoreEditText;

public class LanguageFontEditText extends CoreEditText {
    public LanguageFontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void applyFont() {
        applyLanguageTypeface();
    }
}
