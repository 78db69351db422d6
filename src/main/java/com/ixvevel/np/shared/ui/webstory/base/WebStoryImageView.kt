/*
 * Displays a story image loaded through Glide and, for zoom-in or zoom-out items, runs a slow
 * scale animation once the image arrives. bindItem resets the last animation, picks the new one,
 * remembers the page index and starts the load with this view as RequestListener. onResourceReady
 * then starts the animation and tells storyPageLoader the page is ready. preloadImages fills the
 * Glide cache for image items ahead of display.
 */
package com.ixvevel.np.shared.ui.webstory.base

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import anim.ScaleAnimation
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import loader.StoryPageLoader
import model.DetailItem
import model.DetailModel
import utils.ViewUtils

class WebStoryImageView(context: Context, attrs: AttributeSet) :
    AppCompatImageView(context, attrs), RequestListener<Drawable> {

    companion object ImageHelper {
        /**
         * Scales both axes around the view's centre, linearly over 5 seconds. fillAfter keeps the
         * end scale, so zoom-in stays at 1.3 after it finishes.
         */
        private fun createScaleAnimation(fromScale: Float, toScale: Float): ScaleAnimation {
            val a = ScaleAnimation(
                fromScale,
                toScale,
                fromScale,
                toScale,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
            )
            a.interpolator = LinearInterpolator()
            a.duration = 5000L
            a.fillAfter = true
            return a
        }

        /**
         * Only the strings zoom-in and zoom-out give an animation. Any other value, including an
         * empty one, gives null and the image stays still.
         */
        private fun animationForType(animation: String): ScaleAnimation? {
            return if (animation == "zoom-in") {
                createScaleAnimation(1.0f, 1.3f)
            } else if (animation == "zoom-out") {
                createScaleAnimation(1.3f, 1.0f)
            } else null
        }

        fun loadImage(imageView: ImageView, url: String?,listener:RequestListener<Drawable>?) {
            // A black drawable shows while loading and on error, so a failed image leaves a black
            // page.
            val options = RequestOptions()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(ColorDrawable( Color.BLACK))
                .error(ColorDrawable( Color.BLACK))
                .priority(Priority.HIGH)
            Glide.with(imageView.context)
                .load(url)
                .apply(options)
                .listener(listener)
                .into(imageView)
        }

        fun preloadImages(context: Context, stories: DetailModel) {
            val options = RequestOptions()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH)
            stories.detailItems.forEach { item->
                if(item.type == 1 && !TextUtils.isEmpty(item.imageUrl)) {
                    Glide.with(context)
                        .load(item.imageUrl)
                        .apply(options)
                        .preload()
                }
            }
        }
    }

    var storyPageLoader: StoryPageLoader? = null
    private var animation: ScaleAnimation? = null
    private var animationStarted: Boolean = false
    private var pageIndex = 0
    private var animationNeeded = true

    init {
        scaleType = ScaleType.FIT_XY
    }

    private fun resetAnimation() {
        animation?.setAnimationListener(null)
        animation?.cancel()
        clearAnimation()
        animation = null
        animationStarted = false
    }

    private fun startAnimation2() {
        // Guarded so that repeat calls neither restart the zoom nor report the page twice; only
        // resetAnimation clears the flag.
        if (animationStarted) return
        animationStarted = true
        animation?.also {
            startAnimation(it)
        }
        storyPageLoader?.onPageReady(pageIndex)
    }

    @SuppressLint("CheckResult")
    fun bindItem(item: DetailItem,animate:Boolean? = true) {
        resetAnimation()
        // A null animate counts as true. With false no animation is chosen, and onResourceReady
        // reports readiness directly.
        animationNeeded = animate?:true
        if(animationNeeded)
            animation = animationForType(item.animation)
        pageIndex = item.pageIndex
        loadImage(this, item.imageUrl,this)
    }

    fun releaseLoader(){
        resetAnimation()
        storyPageLoader = null
    }

    fun clearAndRelease() {
        resetAnimation()
        ViewUtils.clear(this)
    }
    override fun onResourceReady(
        resource: Drawable,
        model: Any,
        target: Target<Drawable>?,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        // Returning false lets Glide still put the drawable into this view.
        if(animationNeeded)
            startAnimation2()
        else
            storyPageLoader?.onPageReady(pageIndex)
        return false
    }

    fun pauseAnimation() {
        animation?.pause()
    }

    fun resumeAnimation() {
        animation?.resume()
    }

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>,
        isFirstResource: Boolean
    ): Boolean {
        // Returning false lets Glide show its error drawable; onPageReady is never called for a
        // failed load.
        return false
    }

}
