/*
 * Image view that, once given a positive height ratio, takes its height from its measured width;
 * otherwise it measures as a normal image view.
 */
package com.ixvevel.np.core.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class CustomImageView(context: Context, attrs: AttributeSet?) :
    AppCompatImageView(context, attrs) {
    private var heightRatio = 0.0f

    fun setHeightRatio(ratio: Float) {
        heightRatio = ratio
        // Posting runs the relayout on the UI thread after the current pass.
        post { requestLayout() }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (heightRatio > 0.0) {
            val width = MeasureSpec.getSize(widthMeasureSpec)
            if (width != 0) {
                // A width of 400 px and a ratio of 0.5 give a height of 200 px; a zero width falls
                // through to the default measurement.
                val height = (width * heightRatio).toInt()
                layoutParams.height = height
                setMeasuredDimension(width, height)
                return
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
