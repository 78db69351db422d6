package scroller

import android.content.Context
import android.view.animation.Interpolator
import android.widget.Scroller

/** A scroller whose scroll times are the asked-for ones times a factor. */
class DurationScroller(context: Context, interpolator: Interpolator) : Scroller(context, interpolator) {

    private var durationFactor = 1.0

    fun setDurationFactor(factor: Double) {
        durationFactor = factor
    }

    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
        super.startScroll(startX, startY, dx, dy, (duration * durationFactor).toInt())
    }
}
