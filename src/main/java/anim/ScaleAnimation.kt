package anim

import android.view.animation.AnimationUtils
import android.view.animation.Transformation

/** A scale animation that can be paused and resumed where it stands. */
class ScaleAnimation(
    fromX: Float, toX: Float, fromY: Float, toY: Float,
    pivotXType: Int, pivotXValue: Float, pivotYType: Int, pivotYValue: Float
) : android.view.animation.ScaleAnimation(fromX, toX, fromY, toY, pivotXType, pivotXValue, pivotYType, pivotYValue) {

    private var pausedAt = -1L
    private var pausedFor = 0L

    fun pause() {
        if (pausedAt < 0) pausedAt = AnimationUtils.currentAnimationTimeMillis()
    }

    fun resume() {
        if (pausedAt >= 0) {
            pausedFor += AnimationUtils.currentAnimationTimeMillis() - pausedAt
            pausedAt = -1L
        }
    }

    override fun getTransformation(currentTime: Long, outTransformation: Transformation): Boolean {
        // While paused, time stands at the pause; after it, the paused span is left out.
        val time = if (pausedAt >= 0) pausedAt else currentTime
        return super.getTransformation(time - pausedFor, outTransformation)
    }
}
