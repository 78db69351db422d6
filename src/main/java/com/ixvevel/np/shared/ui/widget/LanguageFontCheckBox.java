/*
 * A check box that exposes CoreCheckBox's language typeface step as a public applyFont call.
 */
package com.ixvevel.np.shared.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.ixvevel.np.core.widget.CoreCheckBox;

public class LanguageFontCheckBox extends CoreCheckBox {
    public LanguageFontCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void applyFont() {
        applyLanguageTypeface();
    }
}
