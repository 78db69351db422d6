/*
 * Extends ViewPager so that the duration of its page-change scroll can be scaled. At construction
 * it swaps the pager's internal scroller for a DurationScroller that keeps the stock interpolator,
 * and setScrollDurationFactor later adjusts that scroller.
 */
package com.ixvevel.np.shared.ui.webstory.detail.views

import android.content.Context
import android.util.AttributeSet
import android.view.animation.Interpolator
import androidx.viewpager.widget.ViewPager
import scroller.DurationScroller

class WebStoryPager(
    context: Context,
    attrs: AttributeSet?
) : ViewPager(context, attrs) {

    /**
     * Stays null if the reflective swap throws, and then setScrollDurationFactor does nothing.
     */
    private var scroller: DurationScroller? = null

    init {
        applyScrollInterpolator()
    }

    // replaces ViewPager's private scroller through reflection
    private fun applyScrollInterpolator() {
        try {
            val scrollerField = ViewPager::class.java.getDeclaredField("mScroller")
            scrollerField.isAccessible = true

            val sInterpolatorField = ViewPager::class.java.getDeclaredField("sInterpolator")
            sInterpolatorField.isAccessible = true

            // The static field is read with a null receiver, and reusing it keeps the default
            // easing curve.
            val sInterpolator =
                sInterpolatorField.get(null) as Interpolator
            scroller = DurationScroller(context, sInterpolator)
            scrollerField.set(this, scroller)
        } catch (_: Exception) {
        }
    }

    fun setScrollDurationFactor(scrollFactor: Double) {
        scroller?.setDurationFactor(scrollFactor)
    }

}
