/*
 * Binds a list of media configs to full-page rows inflated from one player layout, one row per
 * item. Each bind stores the row's player container, control overlay, poster, error views and
 * outer container as item-view tags keyed by those view ids, so code holding only the item view
 * can reach its children. Posters load asynchronously. Each callback compares the URL stored on
 * the poster view with its own, so a recycled row ignores results from an earlier bind.
 */
package `in`.slike.player.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import `in`.slike.player.v3core.configs.MediaConfig
import `in`.slike.player.v3core.utils.CoreUtilsBase

import java.util.ArrayList

import imageloader.BitmapCallback
import imageloader.ImageLoader

class VerticalAdapter(val context: Context, dataList: ArrayList<MediaConfig>) : RecyclerView.Adapter<VerticalAdapter.VerticalViewHolder>() {

    /**
     * Both getItemCount and setPoster read this list directly, so whatever it holds when a row
     * binds decides what that row shows.
     */
    var dataList: ArrayList<MediaConfig> = dataList

    /**
     * Looks up each child once per created row; the casts throw if the inflated layout lacks any
     * of these ids.
     */
    inner class VerticalViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val playerView:FrameLayout = view.findViewById(R.id.fl_player_container)
        val verticalControl = view.findViewById(R.id.custom_control) as FrameLayout
        val shorts_poster = view.findViewById(R.id.shorts_poster) as ImageView
        val errorLayout = view.findViewById(R.id.error_layout) as RelativeLayout
        val txterror = view.findViewById(R.id.txterror) as TextView
        val errorRetry = view.findViewById(R.id.reload) as Button
        val rlContainer = view.findViewById(R.id.rl_container) as RelativeLayout
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VerticalViewHolder {

        val itemView: View = LayoutInflater.from(parent.context).inflate(R.layout.vertical_video_player, parent, false)
        return VerticalViewHolder(itemView)

    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: VerticalViewHolder, pos: Int) {

        // The container's id becomes the adapter position, so row 3 gets id 3 and can be found by
        // position; the item tag also holds that position.
        holder.playerView.id = pos
        holder.itemView.tag = pos
        // Rows are recycled, so full poster opacity is restored on every bind.
        holder.shorts_poster.alpha = 1.0f
        setPoster(holder.shorts_poster,holder.rlContainer, pos)
        holder.itemView.setTag(R.id.fl_player_container, holder.playerView)
        holder.itemView.setTag(R.id.custom_control,holder.verticalControl)
        holder.itemView.setTag(R.id.shorts_poster, holder.shorts_poster)
        holder.itemView.setTag(R.id.error_layout, holder.errorLayout)
        holder.itemView.setTag(R.id.txterror, holder.txterror)
        holder.itemView.setTag(R.id.reload, holder.errorRetry)
        holder.itemView.setTag(R.id.rl_container,holder.rlContainer)
    }
    private fun setPoster(imageView: ImageView,layout: RelativeLayout, position: Int){
        // The poster is cleared and the background set to black first; only https posters are
        // then loaded.
        val posterUrl = dataList[position].poster.toString()
        // Records which URL this poster view now expects; the load callbacks check it and return
        // early when the row has since been rebound.
        imageView.setTag(R.id.shorts_poster, posterUrl)
        imageView.setImageDrawable(null)
        layout.background = ContextCompat.getDrawable(context, R.color.black)
        if(dataList[position].poster !=null && dataList[position].poster.toString().startsWith("https")){
            ImageLoader.from(context).load(dataList[position].poster.toString()).fetchBitmap(object : BitmapCallback{
                override fun onError(e: Exception) {
                    // A failure for an older URL must not overwrite the background of the row's
                    // current item.
                    if (imageView.getTag(R.id.shorts_poster) != posterUrl) return
                    layout.background = ContextCompat.getDrawable(CoreUtilsBase.getLastContextUsingReflection(),
                        R.color.black)
                }

                override fun onSuccess(bitmap: Bitmap) {
                    if (imageView.getTag(R.id.shorts_poster) != posterUrl) return
                    // Center-crop fills the poster view and trims whichever dimension overflows.
                    imageView.setImageDrawable(BitmapDrawable(context.resources,bitmap))
                    imageView.scaleType= ImageView.ScaleType.CENTER_CROP
                    // Blurred copy of the poster fills the container behind it
                    val blurBitmap: Bitmap = BlurBuilder.blur(context, bitmap)
                    layout.background = BitmapDrawable(context.resources, blurBitmap)
                }
            })
        }
    }
}
