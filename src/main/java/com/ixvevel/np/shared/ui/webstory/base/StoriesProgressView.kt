/*
 * Shows a horizontal row of StoryProgressBar segments, one per story item, and turns each bar's
 * finish callback into onNext, onPrevious or onComplete on storiesListener. setStories builds the
 * bars, and skipTo or startBar starts one. Each bar's onStartProgress records its index in
 * current, which pauseCurrent, resumeCurrent, start and pause then act on. The flags started,
 * paused and complete decide what a finishing bar means, and reset clears them along with the
 * bars.
 */
package com.ixvevel.np.shared.ui.webstory.base

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.ixvevel.np.nplogger.Logger as NpLogger
import model.DetailModel

class StoriesProgressView(context: Context, attributeSet: AttributeSet) :
    LinearLayout(context, attributeSet) {

    interface StoriesListener {
        fun onNext()
        fun onPrevious()
        fun onComplete()
    }

    var storiesListener: StoriesListener? = null

    private var progressBars = ArrayList<StoryProgressBar>()
    private var current = -1
    private var complete = false
    private var started: Boolean = false
    private var paused: Boolean = false
    private var autoPlay: Boolean = false

    init {
        orientation = HORIZONTAL
    }

    private fun createBarCallback(index:Int) = object :StoryProgressBar.ProgressCallback {
        override fun onStartProgress() {
            current = index
        }

        override fun onFinishProgress() {
            // When started was set by start(), a finishing bar means going back. The bar before
            // current is reset and becomes current, and then it restarts; at index 0 the same bar
            // restarts instead. For example, with current at 2, bar 1 is reset and restarted.
            if (started) {
                storiesListener?.onPrevious()
                if (current - 1 >= 0) {
                    with(progressBars[current - 1]) {
                        reset()
                        --current
                    }
                }
                progressBars[current].startProgress()
                started = false
                complete = false
            } else {
                // Before the last bar, onNext is sent only in auto-play or after pause(). On the
                // last bar, complete is set, and after that pause() does nothing.
                if (current + 1 <= progressBars.size - 1) {
                    if (autoPlay || paused) {
                        storiesListener?.onNext()
                    }
                } else {
                    complete = true
                    storiesListener?.onComplete()
                }
                paused = false
            }
        }
    }

    private fun createProgressBar(context: Context, params: LinearLayout.LayoutParams) : StoryProgressBar {
        val bar = StoryProgressBar(context)
        bar.layoutParams = params
        return bar
    }

    private fun createSpacer(context: Context, params: LinearLayout.LayoutParams):View{
        val v = View(context)
        v.layoutParams =  params
        return v
    }

    /**
     * Builds one progress bar per story item.
     *
     * @param stories the story model; each item's duration is given in seconds
     */
    fun setStories(stories: DetailModel) {
        reset()
        if (stories.isEmpty) return
        // Width 0 with weight 1 splits the row evenly between the bars around fixed 5-pixel
        // spacers. For example, three items give three bars and two spacers, five children in all.
        val layoutParams = LayoutParams(
            0,
            LayoutParams.WRAP_CONTENT,
            1f
        )
        val spacerParams =
            LayoutParams(
                5,
                LayoutParams.WRAP_CONTENT
            )
        autoPlay = stories.isAutoPlay
        for (i in 0 until stories.detailItems.size) {
            val item = stories.detailItems[i]
            val progressBar = createProgressBar(context, layoutParams)
            // Seconds become milliseconds here, so a duration of 7 becomes 7000.
            progressBar.duration =( item.duration*1000L)
            progressBar.setCallback(createBarCallback(i))
            addView(progressBar)
            progressBars.add(progressBar)

            if (i < stories.detailItems.size - 1) {
                // Add a spacing between the progress bar
                addView(createSpacer(context,spacerParams))
            }
        }
    }

    fun reset() {
        removeAllViews()
        // The bars are cleared before the list is emptied, since afterwards they could no longer
        // be reached.
        pauseAllBars()
        progressBars.clear()
        current = -1
        complete = false
        started = false
        paused = false
    }

    fun pauseAllBars(){
        progressBars.forEach { bar->
            bar.clear()
        }
    }

    fun resumeCurrent(){
        if(current>=0 && progressBars.size>current){
            // Exceptions from the bar are logged here rather than thrown.
            try {
                progressBars[current].resume()
            } catch (e: Exception) {
                NpLogger.logException(e)
            }
        }
    }
    fun pauseCurrent(){
        if(current>=0 && progressBars.size>current){
            try {
                progressBars[current].pause()
            } catch (e: Exception) {
                NpLogger.logException(e)
            }
        }
    }

    fun start() {
        // Refused before any bar has started, or while paused or started is already set; the
        // finish callback reads started to decide whether to go back.
        if (paused || started || current < 0) return
        started = true
        progressBars[current].start()
    }

    fun pause() {
        // Setting paused makes the next finish of a bar that is not the last send onNext, even
        // without auto-play.
        if (paused || started || complete || current < 0) return
        paused = true
        progressBars[current].pauseProgress()
    }

    fun startBar(index: Int){
        progressBars[index].startProgress()
    }

    /**
     * Set story index to begin with
     *
     * @param from the start index
     */
    fun skipTo(from: Int = 0, startFirst:Boolean=true) {
        if (progressBars.isEmpty()) return
        // Bars before from are finished. When startFirst is set, bar from is started.
        if (progressBars.isNotEmpty() && from > 0) {
            for (i in 0 until from) {
                progressBars[i].finish()
            }
        }
        if(startFirst){
            progressBars[from].startProgress()
        }
    }
}
