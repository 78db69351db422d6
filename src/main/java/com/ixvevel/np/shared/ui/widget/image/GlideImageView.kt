/*
 * Wraps a lazily created CustomImageView in a frame and loads Glide images into that child. Every
 * load goes through buildRequestOptions: full disk cache, high priority, cache-only when
 * ThemeHolder disables downloads, and the placeholder plus any rounded-corner transform. Themed
 * loads try one URL and fall back to a second on error.
 */
package com.ixvevel.np.shared.ui.widget.image

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.ixvevel.np.core.widget.CustomImageView
import utils.ViewUtils
import images.ImageLoader
import model.ThemedImage
import managers.ThemeHolder

class GlideImageView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private var transforms: BitmapTransformation? = null
    /**
     * Created and added as a child on first access, so any method that touches it, including
     * setHeightRatio, adds the child.
     */
    val networkImageView: CustomImageView by lazy {
        CustomImageView(context, null).also { addView(it) }
    }

    @SuppressLint("CheckResult")
    private fun buildRequestOptions(placeHolder: Int): RequestOptions {
        return RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .priority(Priority.HIGH)
            .onlyRetrieveFromCache(!ThemeHolder.getInstance(context).downloadImages)
            .apply {
                if (placeHolder != -1)
                    // A placeHolder of -1 means no placeholder or error image.
                    placeholder(placeHolder).error(placeHolder)
                transforms?.let {
                    transform(it)
                }
            }
    }

    private fun loadImage(url: String?, placeHolder: Int) {
        if (!ViewUtils.isValidContext(context))
            return

        val requestOptions = buildRequestOptions(placeHolder)
        Glide.with(context).load(url).apply(requestOptions)
            .into(networkImageView)
    }

    fun loadThemedImage(source: ThemedImage?, isDarkMode: Boolean) {
        if (!ViewUtils.isValidContext(context))
            return

        val pair = source?.getUrls(isDarkMode)
        val requestOptions = buildRequestOptions(ImageLoader.getPlaceholder(context))

        // The d() URL loads first and the c() URL only on error.
        Glide.with(context).load(pair?.d())
            .error(Glide.with(context).load(pair?.c()))
            .apply(requestOptions)
            .into(networkImageView)
    }

    /**
     * pass height ratio to calculate dynamic height of image
     * like value of 9f / 16 for 16/9
     */
    fun setHeightRatio(ratio: Float) {
        networkImageView.setHeightRatio(ratio)
    }

    fun setImageUrl(url: String?) = loadImage(url, ImageLoader.getPlaceholder(context))

    /**
     * Defaults to 8 dp, converted to px; it affects only loads started afterwards.
     */
    fun setRoundedCorner(radius: Int = 8) {
        transforms = RoundedCorners(ViewUtils.dpToPx(radius))
    }
}
