/*
 * AppCompatTextView subclass that adds no behaviour and offers only the code constructor and the
 * attribute-set constructor used when inflating from XML.
 */
package com.ixvevel.np.core.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class BaseCustomFontTextView extends AppCompatTextView
{
    public BaseCustomFontTextView(Context context)
    {
        super(context);
    }

    public BaseCustomFontTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

}
