/*
 * Shows a vertically swiping feed of short videos inside a host FrameLayout and plays one item at
 * a time through the shared SlikePlayer2. Construction inflates a ViewPager2 and then either
 * resolves a playlist id from a configured media id or loads the given playlist; the feed JSON is
 * parsed into MediaConfig items and the pager is built from them. Once a page settles, the page
 * callbacks bind that page's views, start playback, prefetch neighbouring items through
 * VideoCaching and evict items four pages away. The status, ad-status and error callbacks of
 * IMediaStatus then toggle the poster, loader, controls, error screen and swipe lock on the page
 * currently bound. Much shared state lives in the ConfigLoader singleton, which init sets up and
 * destroy resets.
 */
package `in`.slike.player.ui

import android.app.PendingIntent
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.view.get
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.dravenix.netkit.exception.HttpException

import `in`.slike.player.ui.views.dotsLoader.DotsLoader
import `in`.slike.player.v3.SlikePlayer2
import `in`.slike.player.v3.VideoCaching
import `in`.slike.player.v3.ads.AdShortsPlayer
import `in`.slike.player.v3.models.PlyHls
import `in`.slike.player.v3.models.PlyStreams
import `in`.slike.player.v3.models.ShortsData
import `in`.slike.player.v3core.AdsStatus
import `in`.slike.player.v3core.ConfigLoader
import `in`.slike.player.v3core.IMediaStatus
import `in`.slike.player.v3core.K
import `in`.slike.player.v3core.KMMCommunication
import `in`.slike.player.v3core.Status
import `in`.slike.player.v3core.configs.MediaConfig
import `in`.slike.player.v3core.configs.PolicyConfig
import `in`.slike.player.v3core.configs.ShortsConfig
import `in`.slike.player.v3core.ui.RenderingObjects
import `in`.slike.player.v3core.utils.CoreUtilsBase
import `in`.slike.player.v3core.utils.Pair
import `in`.slike.player.v3core.utils.SAException

import com.dravenix.netkit.request.HttpRequest
import com.dravenix.netkit.method.HttpMethod
import com.dravenix.netkit.response.HttpResponse
import com.dravenix.netkit.response.ResponseCallback
import com.dravenix.netkit.network.NetworkManager

import org.json.JSONObject

/**
 * The views of the settled page (poster, error layout, control layout, container) are stored in
 * fields when that page is bound, so later status callbacks act only on the page last bound.
 */
class ShortsPlayerView(shortsview:FrameLayout, val iMediaStatus: IMediaStatus, val shortsControlListener: ShortsControlListener,val playlistId: String) : IMediaStatus {
    private var errorLayout: RelativeLayout? = null
    private var txterror: TextView? = null
    /**
     * Starts at -1 so that the first settle, at page 0, counts as a new position. It is written
     * only when a page settles, so onPageSelected still sees the previous page here, and
     * showErrorScreen and the end-of-media handler treat it as the current page.
     */
    private var oldPosition: Int = -1;

    /**
     * Filled by parseEachData, replaced by rotate, and shortened in onPageScrolled when an item
     * cannot be played, so indices can shift while the pager is live.
     */
    private var mediaConfigs: ArrayList<MediaConfig> = ArrayList<MediaConfig>()
    private lateinit var viewPagerAdapter: VerticalAdapter
    private val TAG = "ShortsPlayerView"
    private var view: View? = null
    private var viewPager: ViewPager2? = null
    private var verticalVideoControls: VerticalVideoControls? = null
    private var imagePoster: ImageView? = null
    private var verticalControlLayout: FrameLayout? = null
    /**
     * Set by parseEachData when an item matches shortsConfig.startId; createViewPager uses it once
     * to rotate the list and then clears it.
     */
    private var swipeShortsToId: Boolean = false
    private var swipedIndex: Int = 0
    private var adShortsPlayer : AdShortsPlayer? =null
    private var videoCaching : VideoCaching? =null

    private var rlContainer : RelativeLayout? = null
    private var dotsLoader : DotsLoader? = null
    private var pageChangeCallback: ViewPager2.OnPageChangeCallback? = null
    private var shareModel : ShareModel? = null
    private var ivAdMute : ImageView? = null
    private var progress_bar: ProgressBar? = null
    private  var adrequested:Boolean = false
    private var shouldShowErrorAfterAd: Boolean = false
    private var countAfterAd: Int = 0;
    private var swipeUpTextCount: Int = 0
    private var errorRetry: Button? = null


    init {
        val inflater = CoreUtilsBase.getLastContextUsingReflection()
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        view = inflater.inflate(R.layout.viewpager2_shorts, null)
        viewPager = view?.findViewById(R.id.pager)
        // Keeps up to four pages on each side attached, which matches the distance of four that
        // onPageSelected uses to evict cached items.
        viewPager?.offscreenPageLimit = 4
        progress_bar = view?.findViewById(R.id.progress_bar)

        shortsview.removeAllViews()
        shortsview.addView(view)


        // These flags are global on the ConfigLoader singleton, so they affect every player that
        // reads them until destroy resets isShortsPlayer.
        ConfigLoader.get().playerConfig.isShortsPlayer = true
        ConfigLoader.get().isNewAdPlayer = true
        ConfigLoader.get().playerConfig.isPostrollEnabled = false
        adShortsPlayer= AdShortsPlayer()
        videoCaching  = VideoCaching()


        // When no playlist id is given, the playlist is looked up from the media id, and startId
        // is set to that media id so the parsed list can be rotated to open on it.
        if (playlistId.isEmpty() && ConfigLoader.get().shortsConfig.mediaId.isNotEmpty()){
            fetchPlaylistIdFromMediaId(ConfigLoader.get().shortsConfig.mediaId)
            ConfigLoader.get().shortsConfig.startId = ConfigLoader.get().shortsConfig.mediaId

        }  else {
            populateData(playlistId)
        }

    }

    /**
     * Sends the item at index plus up to prefetchVideocount/2 neighbours on each side to the
     * cache. With prefetchVideocount 5 the limit is 2, so index 5 in a list of 10 queues items 5,
     * 4, 6, 3 and 7, and index 0 queues only 0, 1 and 2. A count of 0 or 1 queues just the current
     * item.
     */
    private fun addMediaToCache(index: Int) {
        val list: ArrayList<MediaConfig> = ArrayList<MediaConfig>();

        val pageLimit = ConfigLoader.get().shortsConfig.prefetchVideocount;

        list.add(mediaConfigs.get(index))
        var limit = pageLimit/2;
        // Each step adds the item i places back only when it exists (index >= i) and the item i
        // places ahead only when it is within the list bounds.
        for (i in 1 until limit+1){

            if(index > (i-1)){
                list.add(mediaConfigs.get(index-i))
            }

            if(index+i  <=  (mediaConfigs.size -1)){
                list.add(mediaConfigs.get(index+i));
            }
        }

        videoCaching?.addMediaSources(list);



    }

    /**
     * Plays item i in the page's player container. Prefetching is skipped while offline, and the
     * stream is created in the config before playback starts.
     */
    private fun addPlayer(i: Int, flPlayerContainer: FrameLayout) {

        var renderingObjects = RenderingObjects(R.id.fl_player_container, flPlayerContainer);

        if (CoreUtilsBase.isNetworkAvailable()){
            addMediaToCache(i)
        }

        ConfigLoader.get().createStream(mediaConfigs.get(i))
        ConfigLoader.get().playerConfig.resizeMode = 0
        // Stops whatever the shared player is playing before the new item is handed to it.
        removePlayerIfAny()
        SlikePlayer2.get().playMedia(mediaConfigs.get(i), renderingObjects, Pair(0,0L), iMediaStatus);

    }

    private fun clearOtherCache(mediaConfig:MediaConfig) {
        videoCaching?.clearCache(mediaConfig)
    }


    /**
     * Builds the adapter from mediaConfigs and attaches a single page callback. Every successful
     * feed load calls this, including the load of the next playlist.
     */
    private fun createViewPager() {

        // Rotates the list so that the requested start item comes first; the pager then opens on
        // it at page 0.
        if (ConfigLoader.get().shortsConfig.startId.isNotEmpty() && swipeShortsToId) {

            rotate(mediaConfigs, swipedIndex, mediaConfigs.size)
            swipeShortsToId = false
        }


        viewPagerAdapter =
            VerticalAdapter(
                CoreUtilsBase.getLastContextUsingReflection(),
                mediaConfigs
            )

        viewPager?.adapter = viewPagerAdapter
        // A rebuild (the next playlist) replaces the callback instead of adding a second one.
        pageChangeCallback?.let { viewPager?.unregisterOnPageChangeCallback(it) }
        pageChangeCallback = object: ViewPager2.OnPageChangeCallback(){

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int


            ) {
                // While the user drags, the seekbar is hidden; it is shown again once scrolling
                // stops.
                if (viewPager?.scrollState == ViewPager2.SCROLL_STATE_DRAGGING) {
                    verticalVideoControls?.hideSeekbar()
                }
                else {
                    // Runs only when a page has fully settled (zero pixel offset) on a position
                    // that differs from the last settled one, so each page is bound once per
                    // arrival.
                    if (positionOffsetPixels == 0 && oldPosition != position) {
                        // The cast relies on the pager's first child being its RecyclerView, which
                        // is the only way these page views are reached.
                        val recyclerView: RecyclerView = viewPager?.get(0) as RecyclerView
                        val viewHolder: RecyclerView.ViewHolder? =
                            recyclerView.findViewHolderForAdapterPosition(position)
                        val view = viewHolder?.itemView
                        if (view != null) {
                            // Swipes stay locked until a status callback unlocks them (player
                            // states 42, 6, 9 or 15, or ad states 46 and 27).
                            lockScreenSwipe()

                            verticalControlLayout =
                                view.getTag(R.id.custom_control) as FrameLayout
                            imagePoster = view.getTag(R.id.shorts_poster) as ImageView
                            errorLayout = view.getTag(R.id.error_layout) as RelativeLayout
                            txterror = view.getTag(R.id.txterror) as TextView
                            // The reload button tag may be absent, in which case errorRetry keeps
                            // whatever it held for the earlier page.
                            if (view.getTag(R.id.reload) != null){
                                errorRetry =  view.getTag(R.id.reload) as Button
                            }

                            val player = SlikePlayer2.get()
                            if (player != null) {
                                val muted: Boolean = player.isMuted
                                verticalVideoControls?.updateMute(muted)
                            }

                            val flPlayerContainer:FrameLayout = view.getTag(R.id.fl_player_container) as FrameLayout
                            rlContainer = view.getTag(R.id.rl_container) as RelativeLayout

                            // Only items whose streamType was set to 2 by parseEachData carry a
                            // playable URL.
                            if(mediaConfigs.get(position).streamType == 2){
                                addPlayer(position, flPlayerContainer)
                            } else {
                                // unsupported item: drop it from the list; the next item moves into this
                                // page, so the page is selected and settled again for it
                                mediaConfigs.removeAt(position)
                                viewPagerAdapter.notifyItemRemoved(position)
                                // Re-runs selection and settling for the same position. Because
                                // oldPosition still differs, a run of consecutive unsupported
                                // items is dropped one after another. For example, removing item 3
                                // moves the old item 4 into page 3, and that item is then checked
                                // the same way.
                                onPageSelected(position)
                                onPageScrolled(position, positionOffset, positionOffsetPixels)
                            }

                        } else {
                            unlockScreenSwipe()
                        }
                        // Recorded only after binding, so onPageSelected for the next move still
                        // sees this page as the old one.
                        oldPosition = position
                        verticalVideoControls?.showSeekbar()
                    } else {
                        verticalVideoControls?.showSeekbar()
                    }
                }

            }

            override fun onPageSelected(position: Int) {

                Log.d(TAG, "The selected page is $position")
                // Cleared for each new page; ad state 22 sets it again.
                adrequested = false;
                val recyclerView: RecyclerView = viewPager?.get(0) as RecyclerView
                val viewHolder: RecyclerView.ViewHolder? =
                    recyclerView.findViewHolderForAdapterPosition(oldPosition)
                val view = viewHolder?.itemView
                if (view?.getTag(R.id.shorts_poster) != null) {
                    fadeIn(view.getTag(R.id.shorts_poster) as ImageView, 800)
                }

                if(CoreUtilsBase.isNetworkAvailable()){

                    // Evicts the cached item four pages behind the direction of travel. Moving
                    // from 5 to 6 clears item 2, and moving from 6 to 5 clears item 9. Nothing is
                    // cleared while offline.
                    if (position > oldPosition){
                        if (((position - 4) >= 0)){
                            var mediaConfig1 = mediaConfigs.get(position-4);
                            clearOtherCache(mediaConfig1);
                        }
                    }
                    else if(position < oldPosition){
                        if (((position + 4) < mediaConfigs.size)){
                            var mediaConfig1 = mediaConfigs.get(position+4);
                            clearOtherCache(mediaConfig1);
                        }
                    }
                }

                val recyclerView1: RecyclerView = viewPager?.get(0) as RecyclerView
                val viewHolder1: RecyclerView.ViewHolder? =
                    recyclerView1.findViewHolderForAdapterPosition(position)
                val view1 = viewHolder1?.itemView
                if (view1 != null) {

                    // Ads are managed unless both the shorts config and the player config ask to
                    // skip them.
                    if (!ConfigLoader.get().shortsConfig.skipAd || !ConfigLoader.get().playerConfig.isSkipAd ) {
                        adShortsPlayer?.manageAds()

                    }
                    verticalControlLayout = view1.getTag(R.id.custom_control) as FrameLayout



                     // Share data is rebuilt from the newly selected item so that the controls
                     // share the page on screen.
                     shareModel = ShareModel()
                    shareModel?.title = mediaConfigs.get(position).title.toString()
                    shareModel?.mediaId = mediaConfigs.get(position).slikeID.toString()
                    shareModel?.imgUrl = mediaConfigs.get(position).poster.toString()



                    // A fresh controls object is made for every selected page, bound to that
                    // page's control layout, and replaces the previous one.
                    verticalVideoControls = verticalControlLayout?.let {
                        VerticalVideoControls(
                            it, SlikePlayer2.get(), mediaConfigs, position, shareModel,

                            shortsControlListener
                        )
                    }

                    // The swipe-up hint shows while the number of selections so far is at most
                    // swipeUpCount. With swipeUpCount 2 it shows on the first three selections
                    // only.
                    if (swipeUpTextCount <= ConfigLoader.get().shortsConfig.swipeUpCount){
                        verticalVideoControls?.showSwipeUpText(true)

                    } else {
                        verticalVideoControls?.showSwipeUpText(false)

                    }

                    val player = SlikePlayer2.get()
                    if (player != null) {
                        val muted: Boolean = player.isMuted
                        verticalVideoControls?.updateMute(muted)
                    }


                }
                // Counts every selection, including those whose view holder was not yet laid out.
                swipeUpTextCount++

                if (position == mediaConfigs.size - 1) {
                    playlistEndAction(position)
                }



            }
        }
        viewPager?.registerOnPageChangeCallback(pageChangeCallback!!)


    }

    /**
     * Animates only the alpha; the view's visibility is left unchanged.
     */
    private fun fadeIn(view:View,duration:Long) {
        Log.d("shortsdebug", "fadeIn: ")
        view.animate()
            .alpha(1.0f)
            .setDuration(duration)
    }

    private fun fadeOutAndHideImage(img: View, duration:Long) {
        img.animate()
            .alpha(0.0f)
            .setDuration(duration);

    }

    /**
     * Stops playback and cancels pending precaching. Once videoCaching is null, later cache calls
     * do nothing, and the shorts config on the singleton is cleared.
     */
    public fun destroy() {
        removePlayerIfAny();
        videoCaching?.cancelPreCache();
        videoCaching = null;
        ConfigLoader.get().shortsConfig = null
        ConfigLoader.get().playerConfig.isShortsPlayer = false
    }

    /**
     * Resolves the playlist for a single media id from its stream metadata and then loads that
     * playlist.
     */
    private fun fetchPlaylistIdFromMediaId(mediaId: String) {
        // The media id must be at least six characters long: characters 2–3 and 4–5 become two
        // path segments, and a shorter id makes substring throw.
        val firsteight = mediaId.substring(2, 4)
        val lasteight = mediaId.substring(4, 6)

        var url: String = CoreUtilsBase.getMediaStreamBaseUrl();
        // The base URL template is filled with the app base URL, the two slices, and the media id
        // twice.
        url = String.format(url, CoreUtilsBase.getAppBaseURL(), firsteight, lasteight, mediaId, mediaId)
        url = "$url?_of=2"

        var httpRequest: HttpRequest = HttpRequest(url, HttpMethod.GET);
        NetworkManager.getInstance().addRequest(httpRequest.getRequestId(), 1)
        httpRequest.execute(object: ResponseCallback {
            override fun onSuccess(response: HttpResponse) {

                val strResponse = response.getBody()
                if (strResponse != null) {
                    try {
                        val jsonResponse = JSONObject(strResponse)
                        val playlistId = jsonResponse.optString("playlist_id")
                        // Uses the response's playlist_id first, then the shorts-config fallback,
                        // then the general-config fallback. If all of them are empty, nothing
                        // further is loaded.
                        if (!playlistId.isNullOrEmpty()){
                            populateData(playlistId)
                        }
                        else if (ConfigLoader.get().shortsConfig.fallbackplaylist.isNotEmpty() ){
                            populateData(ConfigLoader.get().shortsConfig.fallbackplaylist)
                        }

                        else if(ConfigLoader.get().config.fallbackplaylist.isNotEmpty()){
                            populateData(ConfigLoader.get().config.fallbackplaylist)
                        }


                    } catch (e: Exception) {
                        e.let {
                            Log.d(TAG, "exception: ${it.message}")
                        }
                    }
                }
            }

            // A failed lookup hides the progress bar and reports a 404 error to the host listener.
            override fun onError(e: HttpException) {
                Log.d(TAG, "onError: ${e.stackTrace}")
                progress_bar?.visibility = View.GONE
                iMediaStatus.onError(SAException("Invalid playlist ID",404))
            }
        })

    }

    /**
     * Builds the folder URL for a stream from the first CDN host and fixed two-character slices of
     * sid. For sid abcdefgh, ut 1 gives the segments ab/cd/abcdefgh/, ut 2 gives
     * ab/cd/ef/abcdefgh/ and ut 3 gives cd/ef/abcdefgh/. Any other ut returns an empty string. The
     * sid needs four characters for ut 1 and six for ut 2 and 3, and cdn must not be empty.
     */
    private fun generateCommonUrl(cdn:ArrayList<String>, sid:String, ut:Int): String {

        var url1 = ""
        when (ut) {
            1 -> {
                val cdnHost = cdn[0]
                val firsteight = sid.substring(0, 2)
                val lasteight = sid.substring(2, 4)
                url1 =
                    "https://$cdnHost/$firsteight/$lasteight/$sid/"
            }
            2 -> {
                val cdnHost = cdn[0]
                val firsteight = sid.substring(0, 2)
                val lasteight = sid.substring(2, 4)
                val feednumber = sid.substring(4, 6)
                url1 =
                    "https://$cdnHost/$firsteight/$lasteight/$feednumber/$sid/"
            }
            3 -> {
                val cdnHost = cdn[0]
                val lasteight = sid.substring(2, 4)
                val feednumber = sid.substring(4, 6)
                url1 =
                    "https://$cdnHost/$lasteight/$feednumber/$sid/"
            }
        }



        return url1
    }

    /**
     * Fetches a playlist feed, parses every item into mediaConfigs and builds the pager. Any
     * exception during parsing is only logged, and the pager is then not built.
     */
    private fun getData(url: String) {
        var httpRequest: HttpRequest = HttpRequest(url, HttpMethod.GET);
        NetworkManager.getInstance().addRequest(httpRequest.getRequestId(), 1)
        httpRequest.execute(object: ResponseCallback {
            override fun onSuccess(response: HttpResponse) {

                val strResponse = response.getBody()
                if (strResponse != null) {
                    try {
                        Log.d(TAG, "onSuccess: ${strResponse}")
                        val jsonResponse = JSONObject(strResponse)
                        val planlistId = jsonResponse.optString("plid")
                        val jsonArrayItem = jsonResponse.optJSONArray("items")

                        // A missing or empty items array still leads to createViewPager, with no
                        // new items.
                        if (jsonArrayItem != null) {
                            if (jsonArrayItem.length() > 0) {
                                for (i in 0 until jsonArrayItem.length()) {
                                    val jsonObject = jsonArrayItem.optJSONObject(i)
                                    parseEachData(jsonObject)
                                }
                            }
                        }

                        // parseEachData appends to the existing mediaConfigs, so after a
                        // NEXT_PLAYLIST load the pager is rebuilt over the accumulated list.
                        progress_bar?.visibility=View.GONE
                        createViewPager()


                    } catch (e: Exception) {
                        e.let {
                            Log.d(TAG, "exception: ${it.message}")
                        }
                    }
                }
            }

            // If the feed request fails, the playlist is resolved again through the configured
            // media id when there is one; otherwise a 404 error is reported.
            override fun onError(e: HttpException) {
               if(ConfigLoader.get().shortsConfig.mediaId.isNotEmpty()){
                    fetchPlaylistIdFromMediaId(ConfigLoader.get().shortsConfig.mediaId)
                   ConfigLoader.get().shortsConfig.startId = ConfigLoader.get().shortsConfig.mediaId
                } else {
                   iMediaStatus.onError(SAException("Invalid playlist ID",404))
               }
            }

        })

    }

    /**
     * Turns one feed item into a MediaConfig and appends it. Items whose streams type is neither
     * video nor audio keep their default streamType, get no URL, and are dropped when their page
     * is reached.
     */
    private fun parseEachData(jsonObject: JSONObject){
        val shortsData:ShortsData = ShortsData();
        val mediaConfig = MediaConfig()

        val mid = jsonObject.optString("mid")
        shortsData.mid = mid
        shortsData.name = jsonObject.optString("name")
        shortsData.description = jsonObject.optString("description")
        shortsData.path = jsonObject.optString("path")
        shortsData.msid = jsonObject.optString("msid")

       val jsonObjStreams = jsonObject.optJSONObject("streams")
        shortsData.streams = if(jsonObjStreams == null) null else parseStreams(jsonObjStreams)

        if(shortsData.streams?.at == "video"){
            mediaConfig.streamType = 2
        } else if(shortsData.streams?.at == "audio"){
            mediaConfig.streamType = 2
        }

       val cdnJsonArray = jsonObject.optJSONArray("cdn");
        if (cdnJsonArray != null) {
            if (cdnJsonArray.length() > 0) {
                for (i in 0 until cdnJsonArray.length()) {
                    // Each CDN entry is cast to String; a non-string entry throws, which ends the
                    // whole feed parse in getData's catch.
                    shortsData.cdn.add(cdnJsonArray[i] as String)
                }
            }
        }

        val sid = shortsData.streams?.sid
        val ut = shortsData.streams?.ut

        // url stays null when the item has no streams object; otherwise generateCommonUrl is given
        // the CDN list, sid and ut.
        var url = sid?.let { ut?.let { it1 ->
            shortsData.streams?.let { it2 ->
                generateCommonUrl(shortsData.cdn, it,
                    it1
                )
            }
        } }

        val baseUrl = url.toString();
       val imagesJsonObject = jsonObject.optJSONObject("images")
        if(imagesJsonObject != null){
            shortsData.poster = baseUrl + imagesJsonObject.optString("poster")
            shortsData.image = baseUrl + imagesJsonObject.optString("image")
            shortsData.thumb = baseUrl + imagesJsonObject.optString("thumb")
        }

        // An empty base occurs when ut is outside 1 to 3 (for example 0, the default from
        // parseStreams). The HLS path from the feed is then used with an https prefix.
        if(baseUrl.length == 0){
            url = "https://${shortsData.streams?.hls?.u}"
        } else {
            url = baseUrl + "hls/master.m3u8"
        }
        mediaConfig.title = shortsData.name
        mediaConfig.desc= shortsData.description
        if(shortsData.poster?.startsWith("https") == true){
            mediaConfig.poster = shortsData.poster
        }
        mediaConfig.slikeID = shortsData.mid

        mediaConfig.poster = shortsData.image.toString()
        // Only items of streamType 2 get a stream URL.
        if (mediaConfig.streamType == 2){
            mediaConfig.setURL(url, 2)
        }

        mediaConfigs.add(mediaConfig)

        // Marks the item whose sid or mid equals startId. If several items match, the last one
        // wins.
        if(shortsData?.streams?.sid == ConfigLoader.get().shortsConfig.startId || shortsData?.mid == ConfigLoader.get().shortsConfig.startId ){
            swipeShortsToId  = true
            swipedIndex = mediaConfigs.indexOf(mediaConfig)
        }

    }

    /**
     * Missing fields come back as empty strings, or as 0 for ut, because optString and optInt
     * return defaults instead of throwing.
     */
    private fun parseStreams(jsonObject:JSONObject):PlyStreams{
        val plyStreams = PlyStreams()
        plyStreams.sid = jsonObject.optString("sid")
        plyStreams.at = jsonObject.optString("at")
        plyStreams.ut = jsonObject.optInt("ut")
        val hlsJsonObj = jsonObject.optJSONObject("hls")
        plyStreams.hls = parseHls(hlsJsonObj)
        return plyStreams

    }

    /**
     * Reads only the HLS path u; a missing u becomes an empty string.
     */
    private fun parseHls(jsonObj:JSONObject):PlyHls{
        val hls = PlyHls()
        hls.u = jsonObj.optString("u")

        return hls;

    }

    /**
     * Removes the loader only while it is still a child of the current page container, so repeated
     * calls are harmless.
     */
    private fun hideDotsLoader() {

        dotsLoader?.let {
            if(rlContainer != null && rlContainer!!.indexOfChild(dotsLoader) != -1 ) {
                rlContainer?.removeView(dotsLoader)
            }


        }
    }

    /**
     * Creates a new loader on every call and centres it in the current page container.
     */
    private fun showDotsLoader() {

        dotsLoader = DotsLoader(CoreUtilsBase.getLastContextUsingReflection(), 3, 35, 10, R.color.colorWhite)
        dotsLoader?.setAnimDuration(300)
        dotsLoader?.setAnimDelay(100)
        dotsLoader?.setInterpolator(LinearInterpolator())
        var params =  RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        dotsLoader?.setLayoutParams(params)
        rlContainer?.addView(dotsLoader)

    }

    /**
     * A true argument fades a visible poster out; false fades a hidden or partly hidden poster
     * back in. The alpha checks skip animations that would change nothing.
     */
    private fun hidePoster(show:Boolean) {

        if (show) {
            if (imagePoster != null && imagePoster!!.alpha > 0){
                fadeOutAndHideImage(imagePoster!!,800)
            }
        }
        else {
            if (imagePoster != null && imagePoster!!.alpha < 1){
                fadeIn(imagePoster!!,800)
            }
        }

    }

   /**
    * Shows the error layout on the current page. When offline, swipes are locked and the retry
    * button stays available; when online, the button is hidden.
    */
   private fun showErrorScreen () {
        errorLayout?.visibility = View.VISIBLE
        errorRetry?.setOnClickListener {
            if (CoreUtilsBase.isNetworkAvailable()) {
                SlikePlayer2.get().retry()
            }
        }

       // Captures the failed page so that the delayed skip can tell whether the user has already
       // moved on.
       val position = oldPosition;
       if(CoreUtilsBase.isNetworkAvailable()) {
           errorRetry?.visibility = View.GONE
       }
       else {
           lockScreenSwipe()
       }
       // With recoverOnError and a network, the pager moves to the next item after 4 seconds, but
       // only if the settled page is still the failed one.
       if(ConfigLoader.get().shortsConfig.recoverOnError && CoreUtilsBase.isNetworkAvailable()){
            // skip to the next item if the user is still on the failed one
            Handler(Looper.getMainLooper()).postDelayed(Runnable {
                if (oldPosition == position) {
                    viewPager?.setCurrentItem(oldPosition + 1, true)
                }
            }, 4000)

        }

    }

    /**
     * Runs when the last page is selected. LOOP jumps to the first page without animation;
     * NEXT_PLAYLIST loads the first listed next playlist, or loops when none is listed; RECO and
     * any other value do nothing.
     */
    private fun playlistEndAction(oldPosition: Int) {
        val endPlaylist = ConfigLoader.get().shortsConfig.endPlaylist;

        when (endPlaylist){
            ShortsConfig.EndPlaylistAction.LOOP->{
                viewPager?.setCurrentItem(0,false)
            }
            ShortsConfig.EndPlaylistAction.NEXT_PLAYLIST->{
                if (ConfigLoader.get().shortsConfig.nextPlaylistID.size > 0){
                    populateData(ConfigLoader.get().shortsConfig.nextPlaylistID.get(0) as String)
                }
                else {
                    viewPager?.setCurrentItem(0,false)

                }
            }
            ShortsConfig.EndPlaylistAction.RECO->{

            }
            else ->{

            }

        }
    }

    /**
     * Stops the shared player. It runs before each new item is played and in destroy.
     */
    fun removePlayerIfAny(){
        SlikePlayer2.get().stop()
    }

    /**
     * Shows the ad mute toggle on the current pager item, found through the pager's RecyclerView.
     */
    private fun showMuteIcon () {
        val recyclerView1: RecyclerView = viewPager?.get(0) as RecyclerView
        val viewHolder1: RecyclerView.ViewHolder? =
            recyclerView1.findViewHolderForAdapterPosition(viewPager?.currentItem ?: 0)
        val view1 = viewHolder1?.itemView

        ivAdMute = view1?.findViewById(R.id.iv_ad_mute)
        ivAdMute?.visibility = View.VISIBLE
        // Selected means sound is on. The toggle starts selected unless ads are configured to
        // start muted, and each tap flips the player, the icon and the page controls together.
        ivAdMute?.isSelected = !ConfigLoader.get().playerConfig.isInitialMuteAd
        ivAdMute?.setOnClickListener {
            if (ivAdMute?.isSelected == true){
                SlikePlayer2.get().mute(true)
                ivAdMute?.isSelected = false
                verticalVideoControls?.updateMute(true)


            } else {
                SlikePlayer2.get().mute(false)
                ivAdMute?.isSelected = true
                verticalVideoControls?.updateMute(false)

            }
        }

    }

    public fun onPause(){
        SlikePlayer2.get().pause()
    }
    public fun onResume(){
        SlikePlayer2.get().play()
    }

   /**
    * Blocks swipes and re-enables them after 5 seconds, whatever happens in between.
    */
   private fun lockScreenSwipeforAd() {
       if(viewPager != null && viewPager!!.isUserInputEnabled) {
           viewPager?.isUserInputEnabled = false;
       }
       Handler(Looper.getMainLooper()).postDelayed({
           viewPager?.isUserInputEnabled = true;
       }, 5000)

    }


    private fun lockScreenSwipe() {
        viewPager?.isUserInputEnabled = false

    }

    /**
     * Records the playlist id in the shorts config, registers component keys from its SSID, then
     * requests the feed.
     */
    private fun populateData(playlistId:String){
        ConfigLoader.get().shortsConfig.playlistId = playlistId
        val ssid = CoreUtilsBase.getSSID(playlistId,true)
        KMMCommunication.setComponentKeys(ssid, "1", playlistId)

        // The feed base comes from the slike.shorts.feed system property when it is set, and the
        // playlist path is added to it.
        val url = System.getProperty("slike.shorts.feed", "https://feeds.example/feed/") + "playlist/${playlistId}_v.json"
        getData(url)
    }

    private fun hideControl(hide:Boolean) {
        if(hide) {
            verticalControlLayout?.visibility = View.GONE
        } else {
            verticalControlLayout?.visibility = View.VISIBLE
        }
    }
    private fun unlockScreenSwipe() {
        viewPager?.isUserInputEnabled = true

    }


    /**
     * Replaces mediaConfigs with the list rotated so that index x comes first. For five items and
     * x 2 the order becomes 2, 3, 4, 0, 1; x 0 leaves the order unchanged.
     */
    private fun rotate(list: ArrayList<MediaConfig>, x: Int, count:Int): Unit {
        val firstPart = list.slice(x..list.size-1)
        val secoundPart = list.slice(0..x-1)

        mediaConfigs = ArrayList(firstPart + secoundPart)
    }

    /**
     * Forwards each player status to the page controls, then adjusts this view by state number.
     * States 20, 4 and 8 need no change.
     */
    override fun onStatus(code: Int, status: Status) {
        super.onStatus(code,status)
        verticalVideoControls?.onStatus(code,status)

        Log.d(TAG, "onStatus:shorts " + K.getPlayerStateName(status.currentState) + " " +"")

        when(status.currentState){

            20, 4, 8 -> {

            }

            // Shows the controls, removes the loader and frees swiping.
            42 -> {
                hideControl(false)
                hideDotsLoader()
                unlockScreenSwipe()
            }

            9 -> {
                unlockScreenSwipe()
            }

            // The poster fades out only while the pager is idle, so it is not hidden during a
            // swipe.
            5 -> {
                if (viewPager?.scrollState == ViewPager2.SCROLL_STATE_IDLE) {
                    hidePoster(true)
                }
            }

            // Playback state 6 clears a visible error layout, shows the controls and frees
            // swiping.
            6 -> {
                unlockScreenSwipe()
                if (errorLayout != null && errorLayout?.visibility == View.VISIBLE ){
                    errorLayout?.visibility = View.GONE
                }
                hideControl(false)
            }

            15 -> {

                unlockScreenSwipe()

                // continue with the next item or replay the current one
                if (ConfigLoader.get().shortsConfig.autoContinue){
                    // Moves to the item after the settled page; at the last page this index is
                    // past the end.
                    viewPager?.setCurrentItem(oldPosition+1,true)

                } else {
                    SlikePlayer2.get().restart()

                }

            }

        }

    }

    /**
     * These overrides pass straight to the interface defaults and add no behaviour.
     */
    override fun getAuthToken(mediaContent: MediaConfig?): Pair<String, String>? {
        return super.getAuthToken(mediaContent)
    }

    override fun getMsgForID(playerState: Int): String? {
        return super.getMsgForID(playerState)
    }

    override fun onContainerRequired(): Pair<*, *>? {
        return super.onContainerRequired()
    }

    override fun onCues(cues: Any?) {
        super.onCues(cues)
    }

    /**
     * Shows the error screen first and then sets its text: a fixed no-connection message when
     * offline, otherwise the exception message.
     */
    override fun onError(exception: SAException?) {
        super.onError(exception)
        verticalVideoControls?.onError(exception)
        showErrorScreen()
        if (!CoreUtilsBase.isNetworkAvailable()) {
            txterror?.text = "No internet connection"
        } else {
            txterror?.text = exception?.message
        }
    }

    override fun onMute(mute: Boolean) {
        super.onMute(mute)
    }

    override fun onPendingIntent(requester: MediaConfig?): PendingIntent? {
        return super.onPendingIntent(requester)
    }

    override fun onPlayerReady(ready: Boolean) {
        super.onPlayerReady(ready)
    }

    override fun onPolicyConfig(content: MediaConfig?): PolicyConfig? {
        return super.onPolicyConfig(content)
    }

    override fun onPromptScreenShow() {
        super.onPromptScreenShow()
    }

    override fun recommendData(list: ArrayList<out Any>?) {
        super.recommendData(list)
    }

    override fun onVolumeChanged(volume: Float) {
        super.onVolumeChanged(volume)
    }

    override fun onVideoSizeChanged(
        width: Int,
        height: Int,
        unappliedRotationDegrees: Int,
        pixelWidthHeightRatio: Float
    ) {
        super.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio)
    }

    /**
     * Handles ad lifecycle states by number. The page controls are hidden for every ad type except
     * 4, and each state then adjusts the loader, poster, mute icon, retry counter and swipe lock.
     */
    override fun onAdStatus(adStatus: AdsStatus) {
        super.onAdStatus(adStatus)
        verticalVideoControls?.onAdStatus(adStatus)

        Log.d(TAG, "onStatus:shorts ad " + K.getPlayerStateName(adStatus.currentState))

        if(adStatus.adType != 4) {
            hideControl(true)
        }
        when(adStatus.currentState){

            // Ad state 22 shows the loader and locks swipes until a later ad state releases them.
            22 -> {
                adrequested = true
                showDotsLoader()
                lockScreenSwipe()
            }

            // Ad state 35 shows the ad mute toggle, hides the poster and loader, keeps swipes
            // locked and resets the retry count.
            35 -> {
                showMuteIcon()
                hidePoster(true)
                lockScreenSwipe()
                hideDotsLoader()
                adShortsPlayer?.resetRetryCount()

            }

            46 -> {
                // release the swipe lock if the ad is still in this state after the delay
                Handler(Looper.getMainLooper()).postDelayed({
                    // Reads the state of the same status object after 6 seconds, so swipes are
                    // released only if that object still reports 46.
                    if(adStatus.currentState == 46){
                        unlockScreenSwipe()
                        hideDotsLoader();
                        adShortsPlayer?.updateAdErrorRetry()
                    }
                },6000)
            }

            30 -> {
                hidePoster(true)
            }

            // States 39, 57 and 58 hide the ad mute icon, update the ad retry state and remove the
            // loader; the swipe lock is left as it is.
            39, 57, 58 -> {
                ivAdMute?.visibility = View.GONE
                adShortsPlayer?.updateAdErrorRetry()
                hideDotsLoader()
                if(shouldShowErrorAfterAd){
                    showErrorScreen()
                    shouldShowErrorAfterAd = false;
                }
            }

            // Ad state 27 restores the controls, resets the retry count and frees swiping.
            27 -> {
                ivAdMute?.visibility = View.GONE
                hideControl(false)
                adShortsPlayer?.resetRetryCount()
                unlockScreenSwipe()
                if(shouldShowErrorAfterAd){
                    showErrorScreen()
                    shouldShowErrorAfterAd = false;
                }


            }


        }
    }

    /**
     * These setters act on the controls of the currently selected page. Before any page has been
     * selected they do nothing, and a later page gets a new controls object.
     */
    fun hideShare(isHideShare: Boolean) {
        verticalVideoControls?.hideShare(isHideShare)
    }

    fun  hideWhatsapp(isHideWhatsapp: Boolean) {
        verticalVideoControls?.hideWhatsapp(isHideWhatsapp)

    }

    fun  hideClose(isHideClose: Boolean) {
        verticalVideoControls?.hideClose(isHideClose)

    }

    fun hideProgressBar(isHideProgressBar:Boolean){
        verticalVideoControls?.hideProgressBar(isHideProgressBar)

    }

    fun hideViews(isHideViews:Boolean){
        verticalVideoControls?.hideViews(isHideViews)

    }

    fun hideLogo(isHideLogo:Boolean){
        verticalVideoControls?.hideLogo(isHideLogo)


    }

    fun  hideMute(isHideMute: Boolean) {
        verticalVideoControls?.hideMute(isHideMute)


    }


}
