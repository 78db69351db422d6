/*
 * Round image view that loads a URL through Glide with full disk caching and uses the same
 * placeholder while loading and on error.
 */
package com.ixvevel.np.shared.ui.widget.image

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import images.ImageLoader
import views.RoundImageView

class LanguageCircleImageView(context: Context, attrs: AttributeSet?) : RoundImageView(
    context,
    attrs
) {

    fun loadImageWithPlaceholder(url: String?, placeHolder: Int) {
        // A null or empty URL sets the placeholder directly without starting Glide.
        if (TextUtils.isEmpty(url)) {
            setImageResource(placeHolder)
            return
        }
        val options = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(placeHolder)
            .error(placeHolder)

        Glide.with(context).load(url).apply(options)
            .into(this)
    }

    fun setImageUrl(url: String?) =
        loadImageWithPlaceholder(url, ImageLoader.getPlaceholder(context))

}
