/*
 * Shows a story item's description as a text view; the init block styles every instance with white
 * text on translucent black and even padding.
 */
package views

import android.content.Context
import android.graphics.Color
import androidx.appcompat.widget.AppCompatTextView
import model.DetailItem
import model.DetailModel

/** The description of a web-story page, in white on a dark band. */
class StoryDescriptionView(context: Context) : AppCompatTextView(context) {

    companion object {
        @JvmStatic
        fun create(context: Context, detailModel: DetailModel, item: DetailItem): StoryDescriptionView {
            val view = StoryDescriptionView(context)
            view.text = item.description ?: ""
            return view
        }
    }

    init {
        setTextColor(Color.WHITE)
        setBackgroundColor(Color.argb(0x99, 0, 0, 0))
        // 16 dp is converted to pixels by screen density, e.g. 32 px at density 2.0, with any
        // fraction truncated by toInt.
        val pad = (16 * resources.displayMetrics.density).toInt()
        setPadding(pad, pad, pad, pad)
    }
}
