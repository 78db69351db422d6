/*
 * A text view with code-only and XML constructors whose reapplyFont runs CoreTextView's language
 * typeface step again on demand.
 */
package com.ixvevel.np.shared.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.ixvevel.np.core.widget.CoreTextView;

public class LanguageFontTextView extends CoreTextView {

    public LanguageFontTextView(Context context) {
        super(context);
    }

    public LanguageFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void reapplyFont() {
        applyLanguageTypeface();
    }
}
