/*
 * A text input layout that exposes CoreTextInputLayout's language typeface step as a public
 * applyFont call.
 */
package com.ixvevel.np.shared.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.ixvevel.np.core.widget.CoreTextInputLayout;

public class LanguageTextInputLayout extends CoreTextInputLayout {
    public LanguageTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public void applyFont(){
        applyLanguageTypeface();
    }
}
