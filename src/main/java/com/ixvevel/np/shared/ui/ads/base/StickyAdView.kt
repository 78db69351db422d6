/*
 * Shows one ad view in this frame for a configured number of seconds, then empties and hides the
 * frame. showView moves the view out of its current parent into this frame. setViewAttached(true)
 * hides the frame and blocks showView until it is called again with false.
 */
package com.ixvevel.np.shared.ui.ads.base

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import adattach.AdAttachListener
import managers.SectionManager

class StickyAdView(context: Context, attrs: AttributeSet?): FrameLayout(context, attrs), AdAttachListener {
    private var viewAttached: Boolean = false

    override fun showView(v: View?) {
        if (viewAttached || v == null) return

        val timeoutSec = SectionManager.Companion.getInstance(context).stickyAdDuration()
        // A duration of zero or less turns the sticky slot off.
        if (timeoutSec <= 0) return
        // Detach the view from its current parent before adding it here
        val p = v.parent
        if (p is ViewGroup)
            p.removeView(v)
        removeAllViews()
        addView(v)
        visibility = View.VISIBLE
        postDelayed({ onTimeout() }, timeoutSec * 1000L)
    }

    private fun onTimeout() {
        hide()
    }

    fun hide() {
        removeAllViews()
        visibility = View.GONE
    }

    override fun setViewAttached(attached: Boolean) {
        viewAttached = attached
        if (attached)
            hide()
    }
}
