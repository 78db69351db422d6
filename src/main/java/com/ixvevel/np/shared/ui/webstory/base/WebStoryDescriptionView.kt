/*
 * Shows one StoryDescriptionView at a time and slides it in vertically from the edge named by the
 * item's position. showItem tears down the previous view and animation, picks the gravity and the
 * slide, adds the new view and starts the slide once. playEntry and playExit then hand that same
 * animation to playForward or playBackward, and do nothing when there is none.
 */
package com.ixvevel.np.shared.ui.webstory.base

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.widget.FrameLayout
import anim.SlideAnimation
import model.DetailItem
import model.DetailModel
import views.StoryDescriptionView

class WebStoryDescriptionView(context: Context, attrs: AttributeSet) :
    FrameLayout(context, attrs) {

    companion object AnimationFactory {
        /**
         * Moves only along Y, in units of the view's own height, and accelerates over 1500 ms. A
         * fromY of -1 starts one full height above the resting place, and 1 starts one height
         * below it.
         */
        private fun createSlide(fromY: Float, toY: Float): SlideAnimation {
            val a = SlideAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY,
                Animation.RELATIVE_TO_SELF, toY
            )
            a.interpolator = AccelerateInterpolator()
            a.duration = 1500
            return a
        }
    }

    private var currentAnimation: SlideAnimation? = null;
    private var animationStarted: Boolean = false

    private fun resetAnimation() {
        removeAllViews()
        // The listener is dropped before cancel, so the replaced animation reports nothing once it
        // is cancelled.
        currentAnimation?.setAnimationListener(null)
        currentAnimation?.cancel()
        currentAnimation = null
        animationStarted = false
    }

    private fun startAnimationOn(view: StoryDescriptionView) {
        if (!animationStarted) {
            currentAnimation?.let { anim ->
                view.startAnimation(anim)
                animationStarted = true
            }
        }
    }

    fun showItem(detailModel: DetailModel, item: DetailItem) {
        resetAnimation()
        val view = StoryDescriptionView.create(context, detailModel, item)
        // Gravity is written to this view's own FrameLayout params and defaults to bottom. Any
        // position other than top or bottom shows the view without a slide.
        val params = layoutParams as LayoutParams
        params.gravity = Gravity.BOTTOM
        when (item.position) {
            "top" -> {
                params.gravity = Gravity.TOP
                currentAnimation =
                    createSlide(
                        -1f,
                        0f
                    )
            }
            "bottom" -> {
                currentAnimation =
                    createSlide(
                        1f,
                        0f
                    )
            }
            else -> currentAnimation = null
        }
        addView(view)
        startAnimationOn(view)
    }

    fun playEntry() {
        currentAnimation?.also {
            it.playForward()
        }
    }

    fun playExit() {
        currentAnimation?.also {
            it.playBackward()
        }
    }


}
