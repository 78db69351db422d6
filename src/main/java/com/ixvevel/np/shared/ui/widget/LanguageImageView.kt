/*
 * Loads images into this view through Glide with full disk caching and high priority, and can size
 * its height from its width. loadImage and setImageUrl use plain options. loadThemedImage uses
 * buildRequestOptions, which adds cache-only mode when ThemeHolder disables downloads and applies
 * any rounded-corner transform. It also falls back to a second URL on error. A ratio stored by
 * setHeightRatio is applied in onMeasure.
 */
package com.ixvevel.np.shared.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import utils.ViewUtils
import images.ImageLoader
import model.ThemedImage
import managers.ThemeHolder

class LanguageImageView(context: Context, attrs: AttributeSet?) :
    AppCompatImageView(
        context,
        attrs
    ) {
    /**
     * Zero or less means normal measuring.
     */
    private var heightRatio: Float = 0f
    private var transforms: BitmapTransformation? = null

    @SuppressLint("CheckResult")
    private fun buildRequestOptions(placeHolder: Int): RequestOptions {
        return RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH)
            .onlyRetrieveFromCache(!ThemeHolder.getInstance(context).downloadImages)
            .apply {
                if (placeHolder != -1)
                    placeholder(placeHolder).error(placeHolder)
                transforms?.let {
                    transform(it)
                }
            }
    }

    @SuppressLint("CheckResult")
    fun loadImage(url: String?, placeHolder: Int) {
        // Skips the load when ViewUtils rejects the context, so Glide is never started on it.
        if (!ViewUtils.isValidContext(context))
            return

        val requestOptions = RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
            .priority(Priority.HIGH)
            .apply {
                if (placeHolder != -1)
                    placeholder(placeHolder).error(placeHolder)
            }

        Glide.with(context).load(url).apply(requestOptions)
            .into(this)
    }

    fun loadThemedImage(source: ThemedImage?, placeHolder: Int, isDarkMode: Boolean) {
        if (!ViewUtils.isValidContext(context))
            return

        val pair = source?.getUrls(isDarkMode)
        val requestOptions = buildRequestOptions(placeHolder)

        // Tries the d() URL first and loads the c() URL only if that fails; a null source loads
        // null for both.
        Glide.with(context).load(pair?.d())
            .error(Glide.with(context).load(pair?.c()))
            .apply(requestOptions)
            .into(this)
    }

    fun loadThemedImageForContext(source: ThemedImage?, isDarkMode: Boolean) {
        loadThemedImage(source, ImageLoader.getPlaceholder(context), isDarkMode)
    }

    fun setImageIcon(arg: Int) = setImageResource(arg)

    /**
     * pass height ratio to calculate dynamic height of image
     * like value of 9f / 16 for 16/9
     */
    fun setHeightRatio(ratio: Float) {
        heightRatio = ratio
        // Posted so the relayout happens on a later pass rather than inside the current layout.
        post { requestLayout() }
    }

    /**
     * height = width x heightRatio
     * depending on heightRatio value and its not 0
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (heightRatio > 0) {
            val dimension = View.MeasureSpec.getSize(widthMeasureSpec)
            if (dimension != 0) {
                // For example, width 1080 with ratio 9f / 16 gives 607 after truncation.
                val finalHeight = (dimension * heightRatio).toInt()
                // Also written to layoutParams, which must be non-null here, so the parent's later
                // layout uses the same height.
                layoutParams.height = finalHeight
                setMeasuredDimension(dimension, finalHeight)
                return
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    fun setImageUrl(url: String?) =
        loadImage(url, ImageLoader.getPlaceholder(context))

    fun setRoundedCorner(radius: Int) {
        // The radius is given in dp and converted to px. Only requests built through
        // buildRequestOptions after this call use it.
        transforms = RoundedCorners(ViewUtils.dpToPx(radius))
    }
}
