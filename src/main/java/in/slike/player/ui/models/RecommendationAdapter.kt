/*
 * Shows recommended videos as rows with a poster, title, duration and an up-next label. Tapping a
 * row passes that row's item to the listener given at construction. Each bind also pushes the
 * bound item into a private LiveData.
 */
package `in`.slike.player.ui.models

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView

import `in`.slike.player.ui.R
import `in`.slike.player.v3core.ConfigLoader
import `in`.slike.player.v3core.IMediaStatus
import `in`.slike.player.v3core.model.RecommendVidData
import `in`.slike.player.v3core.utils.CoreUtilsBase

import java.util.ArrayList

import imageloader.ImageLoader

class RecommendationAdapter(
    dataList: ArrayList<RecommendVidData>,
    recommendListener: RecommendListener
) :
    RecyclerView.Adapter<RecommendationAdapter.RecommenViewHolder>(),IMediaStatus {

    var dataList: ArrayList<RecommendVidData> = dataList
    var recommendListener: RecommendListener = recommendListener
    /**
     * Set on every bind, so its value is the most recently bound row's item, not the tapped one.
     */
    private val recommendObserver: MutableLiveData<RecommendVidData> = MutableLiveData()

    inner class RecommenViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),View.OnClickListener {

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View?) {
            // adapterPosition is NO_POSITION while a row is removed or awaiting layout; a tap at
            // that moment is ignored.
            val pos = adapterPosition
            if (pos != RecyclerView.NO_POSITION) recommendListener.onRecommendItem(dataList[pos])
        }
        // Filled by the second init block, which runs after the click-listener block because
        // Kotlin initializes in declaration order; each stays null if its id is missing from the
        // layout.
        var poster: ImageView? = null
        var title: TextView? = null
        var duration: TextView? = null
        var upnextBtn: TextView? = null

        init {
            poster = itemView.findViewById(R.id.vid_poster)
            title = itemView.findViewById(R.id.vid_title)
            duration = itemView.findViewById(R.id.vid_duration)
            upnextBtn = itemView.findViewById(R.id.upnext)
        }
    }

    interface RecommendListener {
        /**
         * The empty default body lets implementers leave this out.
         */
        fun onRecommendItem(recommendVidData: RecommendVidData) {}
    }

    override fun onBindViewHolder(holder: RecommenViewHolder, position: Int) {

        holder.title?.text = dataList[position].title
        // Only non-empty images starting with "http" (which also matches "https") start a load;
        // otherwise no request is made for this row.
        if (dataList[position].image.isNotEmpty() && dataList[position].image.startsWith("http")) ImageLoader.from(
            CoreUtilsBase.getLastContextUsingReflection()
        ).load(dataList[position].image).into(holder.poster)
        // setValue must run on the main thread, and binding runs there.
        recommendObserver.setValue(dataList[position])
        holder.duration?.text = dataList[position].duration
        // The up-next label is shown only on the first item, when enabled in the player config
        if(position ==0 && ConfigLoader.get().playerConfig.re ==1) holder.upnextBtn?.visibility = View.VISIBLE else holder.upnextBtn?.visibility = View.GONE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecommenViewHolder {
        val itemView: View = LayoutInflater.from(parent.context).inflate(R.layout.item_recommendation, parent, false)
        return RecommenViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }
}
