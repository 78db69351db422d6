/*
 * Turns an incoming link into a destination inside the app. handleIntent picks a route from the
 * isFromMain extra and two registry flags. Either the link is resolved to an app deeplink, or the
 * intent data is handed to the launcher activity through DeeplinkDataHolder. Resolution may go
 * through a network request keyed by msid, whose success and error callbacks lead to openInApp or
 * openInWebView. Every route ends in finish, either directly or from those callbacks.
 */
package com.ixvevel.np.shared.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.ixvevel.np.shared.R
import com.ixvevel.np.nplogger.Logger as NpLogger
import tracking.SourceTracker as LaunchSourceTracker
import utils.ViewUtils
import li.DeeplinkRequest
import ni.TextHelper
import core.RequestManager
import em.AppUtils
import xh.DeeplinkResponse
import managers.ActionResolver
import xj.DeeplinkDataHolder
import xj.SharedComponent
import app.ActivityRegistry as ActivityClassProvider
import app.ActivityRegistry
import yf.RegistryState
import core.RequestManager as VolleyManager
import zg.Information
import base.BaseActivity
import xd.AnalyticsManager as AnalyticsHelper
import zo.DeepLinkNavigator
import managers.DeepLinkParser as DeeplinkParser
import zo.DeeplinkUrlResolver

class WebAppLinkActivity : BaseActivity() {


    companion object {

        /**
         * Fills the literal token appVersion in the URL template resource with the app's version
         * code; appendMsid later fills msidNumber, so a request URL needs both steps.
         */
        @JvmStatic
        fun getAppDeeplinkUrl(context: Context): String {
            val deeplinkUrl = context.getString(R.string.url_msid_deeplink_data)
            val appVersion = AppUtils.getVersionCode(context)
            return deeplinkUrl.replace("appVersion", appVersion)
        }
    }

    private fun logPublicUrl(message: String?) {
        NpLogger.log("AppPublicUrlLink", message)
    }

    private fun openInWebView(gaPath: String?) {
        // An empty path leaves nothing to show, so the activity just closes.
        if (TextUtils.isEmpty(gaPath)) {
            finish()
            return
        }
        val title = this.resources.getString(R.string.app_name)
        DeepLinkNavigator.openWebView(
            null,
            this@WebAppLinkActivity, gaPath, title, true,
            config, "webviewother"
        )
        finish()
    }

    private val config: ActionResolver by lazy { ActionResolver.getInstance(this) }

    private val requestManager: RequestManager by lazy {
        VolleyManager.getInstance(this)
            .getRequestManager(this.toString())
    }

    /**
     * Set from the gaPath extra in handleDeeplinkIntent and used by openInApp as the screen title,
     * with the app_link_title string as the default.
     */
    private var gaPath: String? = null

    override fun shouldLogPageView(): Boolean {
        return false
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_link)
        setupActionBar()
        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    private fun sendWebUrlEvent() {
        (ActivityRegistry.getInstance(this) as SharedComponent)
            .getLaunchSourceTracker()
            .setSource(LaunchSourceTracker.Source.WebUrl)
    }

    private fun setupActionBar() {
        ViewUtils.styleProgressBar(findViewById(R.id.progressbar))
        title = config.title
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    private fun handleIntent(intent: Intent?) {
        if (intent == null) {
            finish()
            return
        }
        sendWebUrlEvent()
        val isFromMain = intent.extras?.getBoolean("isFromMain", false) ?: false
        val behaviour = ActivityRegistry.getInstance(this)
            .getRegistryState()
        val isDeeplinkUrl = behaviour.isDeeplinkUrl()
        val isPublicUrl = behaviour.isPublicUrl()
        // Order matters here: isFromMain wins over the registry flags. Otherwise, both flags set
        // or both unset send the intent to the launcher, and exactly one set resolves it as a
        // deeplink.
        if (isFromMain) {
            handleDeeplinkIntent(intent)
        } else if (isDeeplinkUrl && isPublicUrl) {
            sendWebUrlEvent()
            openPublicHtml(intent, behaviour)
        } else if (isDeeplinkUrl) {
            sendWebUrlEvent()
            handleDeeplinkIntent(intent)
        } else if (isPublicUrl) {
            sendWebUrlEvent()
            handleDeeplinkIntent(intent)
        } else {
            sendWebUrlEvent()
            openPublicHtml(intent, behaviour)
        }
    }

    private fun handleInformation(info: Information, path: String) {
        val msid = info.getMsid()
        // Content type 129 always goes to openInApp.
        if (!TextUtils.isEmpty(msid) && isValidInformation(info)) {
            // A msid with a content type other than 129 asks the server for the deeplink, and the
            // response decides between the app and the web view.
            requestDeeplinkInfo(appendMsid(msid), path)
        } else {
            // Without a deeplink, the original link opens in the web view.
            val deeplinkUrl = info.getDeeplink()
            if (deeplinkUrl == null) openInWebView(path) else openInApp(deeplinkUrl, path)
        }
    }

    private fun isValidInformation(info: Information): Boolean {

        return info.getContentType() != 129

    }

    /**
     * For example, a template ending in msidNumber with msid 123 gives a URL ending in 123; an
     * empty msid returns the template unchanged.
     */
    private fun appendMsid(msid: String?): String {
        val deeplink = getAppDeeplinkUrl(this)
        return if (!TextUtils.isEmpty(msid)) deeplink.replace("msidNumber", msid!!) else deeplink
    }

    private fun requestDeeplinkInfo(url: String?, path: String?) {
        // The request's success handler opens the resolved deeplink, and its error handler falls
        // back to the web view for the same path.
        val request = DeeplinkRequest(
            DeeplinkResponse::class.java,
            url,
            { _, responseObject -> handleDeeplinkResponse(responseObject, path) },
            { openInWebView(path) })
        requestManager.addRequest(request)
        logPublicUrl("deeplinkInfoUrl: $url")
    }

    private fun openInApp(deeplinkUrl: String?, path: String?) {
        try {
            val title = TextHelper.valueOrDefault(gaPath, resources.getString(R.string.app_link_title))
            AnalyticsHelper.trackEvent(
                applicationContext, "OpenInApp", "Click", path
            )
            DeepLinkNavigator.openDeeplink(
                this@WebAppLinkActivity, null,
                deeplinkUrl, "", config.sectionInfo, config.publicationInfo,
                title, "Top"
            )
        } catch (e: Exception) {
            NpLogger.logException(e)
        }

        finish()
    }

    private fun handleDeeplinkResponse(response: DeeplinkResponse, path: String?) {
        var deeplinkUrl = response.getDeeplinkUrl()
        if (!TextUtils.isEmpty(deeplinkUrl)) {
            if (!TextUtils.isEmpty(path)) {
                // The <url> placeholder is replaced with the original link; when path is empty, as
                // for msid-only requests, the placeholder stays in the URL.
                deeplinkUrl = deeplinkUrl!!.replace("<url>", path!!)
            }
            openInApp(deeplinkUrl, path)
        } else {
            openInWebView(path)
        }
    }

    private fun openPublicHtml(intent: Intent, behaviour: RegistryState) {
        val publicIntent = Intent(this, ActivityClassProvider.getInstance(this).getLauncherActivityClass())
        publicIntent.putExtra("isFromPublicHtml", true)
        val lastActivity = isLastActivity()
        // The launcher is told to kill the activity only when the registry marks public URLs and
        // isLastActivity reports true.
        val killTheActivity = behaviour.isPublicUrl() && lastActivity
        if (killTheActivity)
            publicIntent.putExtra("killTheActivity", true)
        if (intent.data != null) {
            // The link data travels through DeeplinkDataHolder rather than on publicIntent, which
            // carries only the flags.
            DeeplinkDataHolder.setData(intent.data)
        }
        try {
            startActivity(publicIntent)
        } catch (e: Exception) {
            NpLogger.logException(e)
        }

        finish()
    }

    private fun handleDeeplinkIntent(intent: Intent) {
        val data = intent.data
        gaPath = intent.extras?.getString("gaPath")
        val msid = intent.extras?.getString("msid")
        if (data != null) {
            val dataUrl = data.toString()
            // The incoming URI is first mapped by DeeplinkUrlResolver; only a non-empty result is
            // parsed into Information, and otherwise the msid extra is tried.
            var deeplinkUrl = DeeplinkUrlResolver(this, data).resolve()
            logPublicUrl("inputUrl: $dataUrl\n deeplinkUrl: $deeplinkUrl\n GaPath: $gaPath")
            if (!TextUtils.isEmpty(deeplinkUrl)) {
                val info = DeeplinkParser.parseInformation(this.applicationContext, deeplinkUrl, null)
                handleInformation(info, dataUrl)
                return
            }
        }
        if (!TextUtils.isEmpty(msid)) {
            logPublicUrl("inputMsid: $msid\n GaPath: $gaPath")
            // Passing null as the path means a failed request reaches openInWebView with no path
            // and just finishes.
            requestDeeplinkInfo(appendMsid(msid), null)
        } else {
            finish()
        }
    }
}
