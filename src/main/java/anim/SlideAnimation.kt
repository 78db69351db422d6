package anim

import android.view.animation.TranslateAnimation
import android.view.animation.Transformation

/**
 * A slide that can be played again forward (from → to) or backward (to → from). It keeps its end
 * position, so it stays on its view and can be replayed.
 */
class SlideAnimation(
    fromXType: Int, fromXValue: Float, toXType: Int, toXValue: Float,
    fromYType: Int, fromYValue: Float, toYType: Int, toYValue: Float
) : TranslateAnimation(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType, toYValue) {

    private var backward = false

    init {
        fillAfter = true
    }

    fun playForward() {
        backward = false
        start()
    }

    fun playBackward() {
        backward = true
        start()
    }

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        super.applyTransformation(if (backward) 1f - interpolatedTime else interpolatedTime, t)
    }
}
