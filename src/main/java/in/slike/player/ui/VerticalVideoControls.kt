/*
 * Binds and drives the overlay controls for one item of a vertical short-video list: title,
 * play/pause, mute, share, close, logo, view count and a progress bar. The constructor looks up
 * the views, loads the item's title, logo and view count, and sends a network request for the view
 * count. Player callbacks then update the progress bar and close the description sheet. Taps
 * either go straight to corePlayer or are passed to shortsControlListener. Visibility and mute
 * choices are read from and written to the shared ConfigLoader singleton.
 */
package `in`.slike.player.ui

import android.app.PendingIntent
import android.graphics.Bitmap
import android.graphics.Typeface
import android.text.Layout
import android.text.Selection
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.util.Log
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.dravenix.netkit.exception.HttpException

import `in`.slike.player.v3.SLPlayer
import `in`.slike.player.v3core.AdsStatus
import `in`.slike.player.v3core.ConfigLoader
import `in`.slike.player.v3core.IMediaStatus
import `in`.slike.player.v3core.Status
import `in`.slike.player.v3core.configs.MediaConfig
import `in`.slike.player.v3core.configs.PolicyConfig
import `in`.slike.player.v3core.mdos.AdObject
import `in`.slike.player.v3core.utils.CoreUtilsBase
import `in`.slike.player.v3core.utils.Pair
import `in`.slike.player.v3core.utils.SAException

import imageloader.ImageCallback
import imageloader.ImageLoader
import com.dravenix.netkit.network.NetworkManager
import com.dravenix.netkit.method.HttpMethod
import com.dravenix.netkit.request.HttpRequest
import com.dravenix.netkit.response.HttpResponse
import com.dravenix.netkit.response.ResponseCallback

import org.json.JSONObject

import java.util.Locale

/**
 * position must be a valid index into mediaConfigList, because construction reads
 * mediaConfigList[position] right away. corePlayer may be null, in which case the player commands
 * below do nothing.
 */
class VerticalVideoControls(val controlView:FrameLayout,
                            val corePlayer: SLPlayer?,
                            val mediaConfigList:ArrayList<MediaConfig>,
                            val position:Int,
                            val shareModel: ShareModel?,
                            val shortsControlListener: ShortsControlListener
): View.OnClickListener, IMediaStatus, SeekBar.OnSeekBarChangeListener {

    private lateinit var title: TextView
    private lateinit var play_icon: ImageView
    private lateinit var pause_icon: ImageView
    private lateinit var mute_icon: ImageView
    private lateinit var unmute_icon: ImageView
    private lateinit var seekBar: SeekBar
    private lateinit var share_icon: ImageView
    private lateinit var view_eye: LinearLayout
    private lateinit var trending_icon: ImageView
    private lateinit var close_icon: ImageView
    private lateinit var view_count: TextView
    private lateinit var slide_up_text: TextView
    private lateinit var shorts_logo: ImageView
    private lateinit var whatsapp: ImageView
    private val TAG = "Shorts-Control"
    /**
     * Stays null until the "...more" text is tapped. Each tap builds a fresh dialog into this
     * field, and the ad and status callbacks use it to close whichever one is showing.
     */
    private var bottomSheetDialog : BottomSheetDialog ?= null

    /**
     * Maps sid to view count. getViews fills it, and a repeated sid overwrites the earlier count.
     */
    private val viewsMap = HashMap<String, Long>()

    /**
     * Every lateinit view is bound here before any other method can run, and the view-count
     * request is sent during construction.
     */
    init {
        initControls()
    }

    /**
     * Builds the request URL from a system property (with a built-in default) and appends the sid
     * as the sids query value. The JSON body is then parsed: only status 200 with a non-empty data
     * array adds entries to viewsMap. A null body returns silently, and parse errors are only
     * logged.
     */
    private fun getViews(sid: String) {

            val mediaUrl =
                System.getProperty("slike.videostats.url", "https://videostats.example/videoviews") + "?sids=${sid}"

            val httpRequest = HttpRequest(mediaUrl, HttpMethod.GET)

            val networkManager = NetworkManager.get()
            networkManager.submitJob(httpRequest.getBase(), 1)

            httpRequest.setListener(object : ResponseCallback {
                override fun onSuccess(response: HttpResponse) {
                    val responseString = response.getBody() ?: return

                    try {
                        Log.d(TAG, "onSuccess: $responseString")
                        val jsonM = JSONObject(responseString)

                        val status = jsonM.optInt("status")
                        val data = jsonM.optJSONArray("data")

                        if (status == 200 && data != null && data.length() > 0) {

                            for (i in 0 until data.length()) {
                                viewsMap.put(data.getJSONObject(i).optString("sid"),data.getJSONObject(i).optLong("views"))
                            }
                        }

                        // Runs even when nothing was added, so an item whose sid has no count ends
                        // up showing the trending icon.
                        updateviewicon()

                    } catch (e: Exception) {
                        Log.d(TAG,"exception: ${e.message}")
                    }
                }

                override fun onError(error: HttpException) {
                    Log.d(TAG,"onError: ${error.message}")
                }
            })
    }

    private fun initControls(){
        title = controlView.findViewById(R.id.title_shorts)
        play_icon = controlView.findViewById(R.id.play_icon)
        pause_icon = controlView.findViewById(R.id.pause_icon)
        mute_icon = controlView.findViewById(R.id.icon_mute)
        unmute_icon = controlView.findViewById(R.id.icon_unmute)
        share_icon = controlView.findViewById(R.id.share_icon)
        seekBar = controlView.findViewById(R.id.media_progress)
        slide_up_text = controlView.findViewById(R.id.swipe_up_text)
        trending_icon = controlView.findViewById(R.id.trending_icon)
        view_eye = controlView.findViewById(R.id.view_eye)
        view_count = controlView.findViewById(R.id.view_count)
        close_icon = controlView.findViewById(R.id.icon_close)
        shorts_logo= controlView.findViewById(R.id.shorts_logo)
        whatsapp= controlView.findViewById(R.id.whatsapp)
        seekBar.setOnSeekBarChangeListener(this)
        // mutate() keeps the alpha change from reaching other seek bars that share the same thumb
        // drawable, and alpha 0 leaves the bar as a bare progress line.
        seekBar.getThumb().mutate().setAlpha(0);

        play_icon.setOnClickListener(this)
        pause_icon.setOnClickListener(this)
        mute_icon.setOnClickListener(this)
        unmute_icon.setOnClickListener(this)
        close_icon.setOnClickListener(this)
        share_icon.setOnClickListener(this)
        shorts_logo.setOnClickListener(this)
        // A tap anywhere on the overlay background reaches onClick as controlView and toggles
        // play/pause.
        controlView.setOnClickListener(this)
        whatsapp.setOnClickListener(this)

        setControls()
    }

    /**
     * seekBar is disabled so the user cannot drag it. Only onStatus moves it.
     */
    private fun setControls(){
        setTitle()
        val slikeID = mediaConfigList[position].slikeID
        getViews(slikeID)
        if(ConfigLoader.get().shortsConfig.logoURL.isNotEmpty())
        {
            updateLogo(ConfigLoader.get().shortsConfig.logoURL)
        }
        //disable seekbar
        seekBar.isEnabled = false
    }

    /**
     * Shows the plain title only when the description is empty and the title is under 80
     * characters. In every other case, at most the first 80 characters are shown, followed by
     * "...more", and tapping the text opens the full title and description in a bottom sheet.
     */
    private fun setTitle(){

        var len = 0
        var title_text = mediaConfigList[position].title
        len = mediaConfigList[position].desc.length
        // Example: with an empty description, a 79-character title is shown as is. An 80-character
        // title still takes the else branch and becomes 87 characters with "...more" appended.
        if(len==0 && title_text.length < 80)
        {
            title.text = title_text
        }
        else
        {
            if(title_text.length > 80) {
                // Example: a 120-character title is cut to its first 80 characters, so the shown
                // text is 87 characters long.
                title_text = title_text.substring(0,80)
            }
            val finalString_ = "$title_text...more"
            title.text = finalString_
            val generatedText: String = title.text.toString()
            len = generatedText.length

            val generatedSpan: Spannable = SpannableString(generatedText)

            val clickableSpan: ClickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    showBottomSheetDialog()
                }
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    // The link color comes from the context returned by
                    // CoreUtilsBase.getLastContextUsingReflection().
                    ds.color = ContextCompat.getColor(CoreUtilsBase.getLastContextUsingReflection() , R.color.color_sevety_white)
                }
            }
            // The span covers the whole string, title included, so a tap anywhere on the text
            // counts as a tap on "more".
            generatedSpan.setSpan(clickableSpan, 0, len, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            // The TextView is given no movement method here, so TouchTextView is what turns a
            // touch into a ClickableSpan click.
            title.setOnTouchListener(TouchTextView(generatedSpan))
        }
        // -1f marks "no size configured", and the layout's own size is kept.
        if(ConfigLoader.get().shortsConfig.titleSizeSp!=-1f)
        {
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP,ConfigLoader.get().shortsConfig.titleSizeSp)
        }
        if(ConfigLoader.get().shortsConfig.textFontAssetPath.isNotEmpty())
        {
            val tf = Typeface.createFromAsset(CoreUtilsBase.getLastContextUsingReflection().assets, ConfigLoader.get().shortsConfig.textFontAssetPath)
            title.setTypeface(tf)
        }
    }

    /**
     * Loads the untruncated title and description. The font is loaded from assets separately for
     * each text view. setTextSize(float) without a unit is interpreted as sp, matching the unit
     * setTitle uses.
     */
    private fun showBottomSheetDialog() {
        bottomSheetDialog = BottomSheetDialog(CoreUtilsBase.getActivity(), R.style.BottomSheetDialogTheme)
        bottomSheetDialog?.setContentView(R.layout.shorts_bottom_sheet)
        val btm_title = bottomSheetDialog?.findViewById<TextView>(R.id.title_btm)
        btm_title?.text = mediaConfigList[position].title.toString()
        if(ConfigLoader.get().shortsConfig.textFontAssetPath.isNotEmpty())
        {
            val tf = Typeface.createFromAsset(CoreUtilsBase.getLastContextUsingReflection().assets, ConfigLoader.get().shortsConfig.textFontAssetPath)
            btm_title?.setTypeface(tf)
        }
        if(ConfigLoader.get().shortsConfig.titleSizeSp!=-1f)
        {
            btm_title?.setTextSize(ConfigLoader.get().shortsConfig.titleSizeSp)
        }
        val btm_desc = bottomSheetDialog?.findViewById<TextView>(R.id.desc_btm)
        btm_desc?.text = mediaConfigList[position].desc.toString()
        if(ConfigLoader.get().shortsConfig.textFontAssetPath.isNotEmpty())
        {
            val tf = Typeface.createFromAsset(CoreUtilsBase.getLastContextUsingReflection().assets, ConfigLoader.get().shortsConfig.textFontAssetPath)
            btm_desc?.setTypeface(tf)
        }
        if(ConfigLoader.get().shortsConfig.descSizeSp!=-1f)
        {
            btm_desc?.setTextSize(ConfigLoader.get().shortsConfig.descSizeSp)
        }
        val close_btm = bottomSheetDialog?.findViewById<ImageView>(R.id.close_btm)
        // Only this button and the ad/status callbacks close the sheet from this class.
        close_btm?.setOnClickListener{
            bottomSheetDialog?.dismiss()
        }
        bottomSheetDialog?.show()
    }
    /**
     * The logo bitmap is cached in the shared shortsConfig, so after one successful download later
     * instances set it directly. A failed download is ignored and the logo view keeps its layout
     * visibility.
     */
    private fun updateLogo(logoUrl:String){
        if(ConfigLoader.get().shortsConfig.logoBitmap!=null)
        {
            shorts_logo.visibility = View.VISIBLE
            shorts_logo.setImageBitmap(ConfigLoader.get().shortsConfig.logoBitmap)
        }
        else
        {
            ImageLoader.with(CoreUtilsBase.getLastContextUsingReflection()).load(logoUrl).into(object : ImageCallback {
                override fun onError(error: Exception) {
                }

                override fun onSuccess(bitmap: Bitmap) {
                    shorts_logo.visibility = View.VISIBLE
                    shorts_logo.setImageBitmap(bitmap)
                    ConfigLoader.get().shortsConfig.logoBitmap = bitmap
                }
            })
        }
    }

    /**
     * The view count is shown only when it is strictly above viewsShowAbove. A missing count, or
     * one at or below that threshold, shows the trending icon instead.
     */
    private fun updateviewicon()
    {
        if(viewsMap.get(mediaConfigList[position].slikeID)==null || viewsMap.get(mediaConfigList[position].slikeID)!! <= ConfigLoader.get().shortsConfig.viewsShowAbove)
        {
            view_eye.visibility = View.GONE
            trending_icon.visibility = View.VISIBLE
        }
        else
        {
            view_eye.visibility = View.VISIBLE
            trending_icon.visibility = View.GONE
            // Example: 12345 views becomes 12.345, is formatted as "12.3", and is shown as
            // "12.3K". 999 views becomes "1.0K" if the threshold lets it through.
            val v = viewsMap.get(mediaConfigList[position].slikeID)?.div(1000.0)
            // fixed locale so that toDouble() can parse the decimal point
            val viewsDecimal = String.format(Locale.US, "%.1f", v).toDouble()
            view_count.text = "${viewsDecimal}K"
        }
    }
    /**
     * Translates a touch into a character offset and fires the ClickableSpan under it. ACTION_DOWN
     * highlights the span, ACTION_UP clicks it, and any other action is not consumed.
     */
    class TouchTextView(var spannable: Spannable) : View.OnTouchListener {
        override fun onTouch(
            widget: View?,
            event: MotionEvent
        ): Boolean {
            val action: Int = event.action
            val tv: TextView = widget as? TextView ?: return false
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                var x: Float = event.x
                var y: Float = event.y
                // Converts the touch from view coordinates to layout coordinates: padding is
                // removed and scroll is added, so getLineForVertical and getOffsetForHorizontal
                // see the text's own frame.
                x -= tv.totalPaddingLeft
                y -= tv.totalPaddingTop
                x += tv.scrollX
                y += tv.scrollY
                val layout: Layout = tv.layout
                val line = layout.getLineForVertical(y.toInt())
                val off = layout.getOffsetForHorizontal(line, x)
                // A zero-length range at the offset returns the spans that cover that character.
                val links= spannable.getSpans(off, off, ClickableSpan::class.java)
                if (links.size != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        links[0].onClick(tv)
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        Selection.setSelection(spannable,
                            spannable.getSpanStart(links[0]),
                            spannable.getSpanEnd(links[0])
                        )
                    }
                    // The event is consumed so no other touch handling runs on a tap over the
                    // link.
                    return true
                } else {
                    // A touch outside any span clears a highlight left over from an earlier
                    // ACTION_DOWN, and the event is not consumed.
                    Selection.removeSelection(spannable)
                }
            }
            return false
        }
    }
    /**
     * Dispatch uses view identity. Player actions go to corePlayer, while share, close, logo and
     * WhatsApp actions are passed to shortsControlListener.
     */
    override fun onClick(v: View?) {
        if (v == controlView) {
            // When the player reports state 7, a tap resumes playback and hides play_icon. In any
            // other state, or with no player, the tap pauses and shows play_icon.
            if (corePlayer != null && corePlayer.state == 7) {
                corePlayer.play()
                play_icon.visibility = View.GONE
            } else {
                corePlayer?.pause()
                play_icon.visibility = View.VISIBLE
            }
        } else if (v == play_icon) {

            // play_icon only resumes, and only from state 7. In other states the tap does nothing.
            if (corePlayer != null && corePlayer.getState() == 7) {
                corePlayer.play()
                play_icon.visibility = View.GONE
            }
        } else if (v === unmute_icon) {
            // Tapping unmute_icon mutes the player. updateMute(true) then swaps in mute_icon, so
            // the visible icon follows the muted state.
            corePlayer?.mute(true)
            updateMute(true)
        } else if (v === mute_icon) {
            corePlayer?.mute(false)
            updateMute(false)
        }
        else if(v===share_icon)
        {
            // Share and WhatsApp taps are dropped when no ShareModel was supplied.
            if(shareModel!=null)
                shortsControlListener.onShareClick(shareModel)
        }
        else if(v===close_icon)
        {
            shortsControlListener.onCloseClick()
        }
        else if(v===shorts_logo)
        {
            shortsControlListener.onLogoClick()
        }
        else if(v===whatsapp)
        {
            if(shareModel!=null)
                shortsControlListener.onWhatsAppClick(shareModel)
        }
    }

    /**
     * Besides swapping the two icons, stores the choice in the shared player config's
     * isInitialMuteAd flag, which every reader of ConfigLoader sees.
     */
    fun updateMute(isMute:Boolean){
        if(isMute) {
            mute_icon.visibility = View.VISIBLE
            unmute_icon.visibility = View.GONE
            ConfigLoader.get().playerConfig.isInitialMuteAd = true
        }
        else {
            mute_icon.visibility = View.GONE
            unmute_icon.visibility = View.VISIBLE
            ConfigLoader.get().playerConfig.isInitialMuteAd = false
        }
    }

    /**
     * Overrides that only call super keep the IMediaStatus default behavior.
     */
    override fun onAdFor(config: MediaConfig?, adType: Int, timeMs: Long): AdObject? {
        return super.onAdFor(config, adType, timeMs)
    }

    override fun onAdStatus(adsStatus: AdsStatus?) {
        super.onAdStatus(adsStatus)
        // Ad state 23 closes the description sheet if it is open.
        if(adsStatus!=null && adsStatus.currentState == 23)
        {
            if(bottomSheetDialog?.isShowing?:false)
                bottomSheetDialog?.dismiss()
        }
    }

    override fun getAuthToken(config: MediaConfig?): Pair<String, String>? {
        return super.getAuthToken(config)
    }

    override fun getMsgForID(id: Int): String {
        return super.getMsgForID(id)
    }

    override fun recommendData(recommended: java.util.ArrayList<*>?) {
        super.recommendData(recommended)
    }

    override fun onContainerRequired(): Pair<*, *>? {
        return super.onContainerRequired()
    }

    override fun onCues(cues: Any?) {
        super.onCues(cues)
    }

    /**
     * After a player error, share and tap-to-toggle are disabled and play_icon is hidden, so the
     * user cannot try to resume.
     */
    override fun onError(error: SAException?) {
        super.onError(error)
        share_icon.isEnabled = false
        controlView.isEnabled = false
        play_icon.visibility = View.GONE
    }

    override fun onMute(isMute: Boolean) {
        super.onMute(isMute)
    }

    override fun onPendingIntent(config: MediaConfig?): PendingIntent? {
        return super.onPendingIntent(config)
    }

    override fun onPlayerReady(isReady: Boolean) {
        super.onPlayerReady(isReady)
    }

    override fun onPolicyConfig(config: MediaConfig?): PolicyConfig? {
        return super.onPolicyConfig(config)
    }

    override fun onPromptScreenShow() {
        super.onPromptScreenShow()
    }

    override fun onStatus(mediaID: Int, status: Status?) {
        super.onStatus(mediaID, status)
        // On state 5, progress is the position in per-mille of duration using Long arithmetic.
        // Example: 15000 ms of 60000 ms gives 250. A zero duration skips the update to avoid
        // dividing by zero.
        if(status!=null && status.currentState == 5) {
            if (corePlayer!=null && corePlayer.duration!=0L)
                seekBar.progress = (corePlayer.position*1000/corePlayer.duration).toInt()
            play_icon.visibility = View.GONE
        }
        else if(status!=null && status.currentState == 15 ||status!=null && status.currentState == 20)
        {
            if(bottomSheetDialog?.isShowing?:false)
                bottomSheetDialog?.dismiss()
        }

    }

    override fun onVideoSizeChanged(
        mediaID: Int,
        videoWidth: Int,
        videoHeight: Int,
        vid: Float
    ) {
        super.onVideoSizeChanged(mediaID, videoWidth, videoHeight, vid)
    }

    override fun onVolumeChanged(currentVolume: Float) {
        super.onVolumeChanged(currentVolume)
    }

    /**
     * Reassigns the reported progress to the same bar. The user cannot drag it, since setControls
     * disables it.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        seekBar?.progress = progress
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }

    /**
     * seekBar is shown and hidden directly by the caller, separately from the player state.
     */
    fun showSeekbar(){
        seekBar.visibility = View.VISIBLE
    }

    fun hideSeekbar(){
        seekBar.visibility = View.GONE
    }

    /**
     * Hiding only changes the text when it is currently visible, and showing always makes it
     * visible.
     */
    fun showSwipeUpText(visible:Boolean){
        if(visible)
        {
            slide_up_text.visibility = View.VISIBLE
        }
        else
        {
            if(slide_up_text.visibility == View.VISIBLE)
                slide_up_text.visibility = View.GONE
        }
    }

    /**
     * Each hide method acts only when passed true. Passing false does not restore a view that was
     * already hidden.
     */
    fun hideShare(hide:Boolean){
        if(hide) share_icon.visibility = View.GONE
    }
    fun hideViews(hide:Boolean){
        if(hide) view_eye.visibility = View.GONE
    }
    /**
     * Both mute icons are hidden together, so neither mute state can be shown afterwards.
     */
    fun hideMute(hide:Boolean){
        if(hide) {
            mute_icon.visibility = View.GONE
            unmute_icon.visibility = View.GONE
        }
    }
    fun hideClose(hide:Boolean){
        if(hide) close_icon.visibility = View.GONE
    }
    fun hideLogo(hide:Boolean){
        if(hide) shorts_logo.visibility = View.GONE
    }
    fun hideWhatsapp(hide:Boolean){
        if(hide) whatsapp.visibility = View.GONE
    }
    /**
     * Has the same effect as hideSeekbar, but only when passed true.
     */
    fun hideProgressBar(hide:Boolean){
        if(hide) seekBar.visibility = View.GONE
    }
}
