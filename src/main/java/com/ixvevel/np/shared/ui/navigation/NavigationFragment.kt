/*
 * Builds the navigation drawer list and handles taps on it: account actions, theme switching,
 * quick links, section groups and link groups. When a master feed arrives, the left-nav URL is
 * fetched once; the resulting SectionsResponse is rendered into a root CompositeAdapter. That
 * adapter always holds the drawer header controller, the app update row and the quick-link
 * adapter, followed by an inner adapter that is cleared and rebuilt on every render. Expandable
 * section rows load their sub-sections on demand through SectionRequest, and each result is cached
 * by section id. SSO outcomes close the progress dialog and open the matching login, cross-walk or
 * profile screens.
 */
package com.ixvevel.np.shared.ui.navigation

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.TextUtils
import android.util.Pair
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import fragments.BaseListFragment

import com.ixvevel.np.android.volley.Request
import com.ixvevel.np.android.volley.VolleyError
import com.ixvevel.np.android.volley.VolleyResponse
import com.ixvevel.np.nplogger.Logger
import com.ixvevel.np.shared.R
import com.ixvevel.np.shared.ui.activity.FragmentContentActivity
import com.ixvevel.np.shared.ui.activity.SsoRequestCodes
import com.ixvevel.np.shared.ui.activity.ThemeAwareActivity
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView

import drawer.DividerRow
import drawer.LinkSectionAdapter
import drawer.MenuGroupAdapter
import drawer.NavigationCallback
import drawer.SectionAdapter
import drawer.SectionGroupAdapter
import drawer.SectionRow
import drawer.SingleSectionAdapter

import ui.CompositeAdapter
import ui.ListItemsAdapter
import ui.RowAdapter
import ui.SelectableAdapter

import ads.SectionAdData

import navfeed.NavItem
import navfeed.SectionGroup
import navfeed.SectionsResponse

import home.HomeFragment

import sections.AllSection
import sections.BottomBarSection

import hh.AdFetchResult

import requests.FeedRequest
import requests.SectionRequest

import ssodata.CrossWalkDto
import ssodata.LoginDto

import events.ProfileEvent

import sdkerrors.SdkExceptionDto

import utils.ViewUtils

import navigation.NavigationHandler

import themes.ThemeDefaults

import ssocallbacks.SsoCallbacks
import ssocallbacks.SsoResultCallback

import managers.ActionResolver
import config.RegionConfig
import managers.SectionManager
import managers.ThemeHolder

import app.ActivityRegistry

import sso.LocalizationHolder

import helpers.AnalyticsTracker
import helpers.ContentHelper
import helpers.ContentSource
import zo.DeepLinkNavigator
import helpers.DialogMessages
import helpers.EventLogger
import helpers.NavigationTracker

import prefs.PreferenceHelper

import com.ixvevel.ssomodule.SsoManager

import ssobundles.SsoBundles

import text.StringUtils

class NavigationFragment :
    BaseListFragment<BaseListFragment.Holder>(),
    HomeFragment.SectionListener,
    DrawerController.Listener,
    SsoCallbacks,
    SelectableAdapter.Listener,
    SsoManager.Listener {

    /**
     * Last successful left-nav feed; renderSections does nothing while this is null, so drawer
     * refreshes before the first response only update the header.
     */
    private var feed: SectionsResponse? = null
    private var navigationCallback: NavigationCallback? = null
    private var drawerController: DrawerController? = null
    private var appUpdateAdapter: AppUpdateAdapter? = null
    private var sectionAdapter: SectionAdapter? = null
    /**
     * Section row currently tracked as expanded, so that expanding another row can collapse it
     * first.
     */
    private var expandedSection: SectionRow? = null
    private var progressDialog: Dialog? = null
    private lateinit var pubLang: ActionResolver
    /**
     * Left-nav URL taken from the first master feed that supplies one; once it is non-empty, later
     * master feeds are ignored.
     */
    private var feedUrl: String? = null
    /**
     * Inner adapter holding the rows rebuilt by renderAllSection; it is nested last inside the
     * root adapter built in setupDrawer, so clearing it leaves the header, update and quick-link
     * rows in place.
     */
    private val adapter: CompositeAdapter by lazy {
        CompositeAdapter()
    }
    /**
     * Expandable rows keyed by section id, so network callbacks can find the row to update.
     * Entries are overwritten by id on re-render and are not cleared.
     */
    private val sectionRows: LinkedHashMap<String, SectionRow> by lazy {
        LinkedHashMap()
    }
    /**
     * Sub-section responses keyed by section id. A present entry means no new request is made on
     * toggle; onRequestError removes the entry so the next toggle fetches again.
     */
    private val sectionCache: LinkedHashMap<String, AllSection> by lazy {
        LinkedHashMap()
    }

    /**
     * A profile change re-reads the header and rebuilds the rows, which also re-filters LogOut
     * items against the new login state.
     */
    override fun onProfileChanged(event: ProfileEvent?) {
        reloadDrawer()
    }

    override fun attachNavigationCallback(navigationCallback: NavigationCallback) {
        this.navigationCallback = navigationCallback
    }

    override fun getLayoutId(): Int {
        return R.layout.home_nav_layout
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before any SSO callback, because every login, cross-walk and profile bundle is
        // built from pubLang.
        pubLang = ActionResolver.create(activity)
        // The drawer adapters are created here, before the view exists, so the adapter chain is
        // fixed for the fragment's lifetime and only its contents change.
        setupDrawer()
    }

    override fun createHolder(view: View): BaseListFragment.Holder {
        return NavViewHolder(view, R.id.nav_recyclerview)
    }

    /**
     * Undoes onHolderCreated: the SSO listener is removed and the navigation callback is released,
     * so late callbacks neither show UI nor navigate through a stale host.
     */
    override fun onViewDestroyed() {
        super.onViewDestroyed()
        dismissProgress()
        navigationCallback = null
        SsoManager.get(context).removeListener(this)
    }

    override fun onHolderCreated(holder: BaseListFragment.Holder?, savedState: Bundle?) {
        super.onHolderCreated(holder, savedState)
        // The spinner stays visible until showUserHeader hides it when a feed is rendered.
        ViewUtils.show(getHolder()?.progressBar)
        SsoManager.get(context).addListener(this)
    }

    override fun close() {
        navigationCallback?.closeDrawer()
    }

    /**
     * Every SSO callback first checks attachment, because the SSO result can arrive after the
     * fragment has left its activity.
     */
    override fun onSsoError(tilsdkExceptionDto: SdkExceptionDto) {
        if (isDetachedFromActivity) return
        dismissProgress()
        ContentHelper.showSsoError(activity, tilsdkExceptionDto.code)
    }

    override fun onLoginRequired(dto: LoginDto?) {
        if (isDetachedFromActivity) return
        dismissProgress()
        val bundle = SsoBundles.bundleFor(null, pubLang)
        bundle.putBoolean("sso_login_from_settings", true)
        // Request code 0 here, whereas the cross-walk path derives its request code from the DTO.
        FragmentContentActivity.start(activity, bundle, "sso_login", 0)
    }

    override fun onCrossWalkRequired(dto: CrossWalkDto?) {
        if (isDetachedFromActivity) return
        dismissProgress()
        // The login type is stored before the cross-walk screen starts, so the flow it launches
        // can read it.
        PreferenceHelper.prefs(activity).edit().putString("key_sso_login_type", "CrossWalk").apply()
        val bundle = SsoBundles.bundleFor(null, pubLang)
        bundle.putBoolean("sso_crosswalk_from_settings", true)
        val requestCode = SsoRequestCodes.requestCodeFor(dto)
        FragmentContentActivity.start(activity, bundle, "sso_cross_walk", requestCode)
    }

    override fun onLoginClicked() {
        if (isDetachedFromActivity) return
        // This dialog is dismissed by onSsoError, onLoginRequired, onCrossWalkRequired or onViewDestroyed.
        showProgress(SectionManager.get(activity).loginMessage())
        SsoManager.get(activity).requestLogin(this)
        trackSelection("LoginButton")
        close()
    }

    /**
     * Walks the rows in order and stops at the first group or row that reports it collapsed
     * something, so at most one collapse happens per call. Other adapter types are skipped and do
     * not reset the flag.
     */
    override fun collapseSections() {
        if (adapter.adapters().isEmpty()) return
        var collapsed = false
        for (rowAdapter in adapter.adapters()) {
            if (rowAdapter is SectionGroupAdapter) {
                collapsed = rowAdapter.collapseIfExpanded()
            } else if (rowAdapter is SectionRow) {
                collapsed = rowAdapter.collapseIfExpanded()
            }
            if (collapsed) break
        }
    }

    override fun onManageProfileClicked() {
        if (isDetachedFromActivity) return
        // Without a signed-in user the tap is ignored and the drawer stays open.
        if (SsoManager.get(activity).currentUser() == null) return
        trackManageProfile()
        val bundle = SsoBundles.bundleFor(null, pubLang)
        FragmentContentActivity.start(
            activity,
            bundle,
            "sso_manage_profile",
            0
        )
        close()
    }

    override fun onThemeChangeRequested() {
        if (isDetachedFromActivity) return
        val prefs = PreferenceHelper.prefs(activity)
        var theme = prefs.getInt("themeselection", ThemeDefaults.defaultTheme())
        val name: String
        var newTheme: Int
        // Stored values: 0 becomes 1 and is tracked as "Black"; any other value except 2 becomes 0
        // and is tracked as "White". A stored 2 is first replaced by ThemeHolder's resolved theme,
        // which is then toggled the same way.
        if (theme == 2) {
            theme = ThemeHolder.resolveTheme(requireContext())
            newTheme = 0
        } else {
            newTheme = 0
        }
        if (theme == 0) {
            newTheme = 1
            name = "Black"
        } else {
            name = "White"
        }
        prefs.edit().putInt("themeselection", newTheme).apply()
        trackTheme(name)
        // Only activities implementing ThemeAwareActivity re-apply the theme at once; for others
        // the new preference is only saved.
        val activity = activity
        if (activity is ThemeAwareActivity) {
            activity.applyTheme()
        }
    }

    /**
     * The root adapter maps the flat list position to the inner adapter and its local position; a
     * position with no entry is ignored.
     */
    override fun onItemClick(position: Int, viewHolder: RecyclerView.ViewHolder, view: View?, recyclerView: RecyclerView) {
        val adapter = recyclerView.adapter as RowAdapter?
        val adapterData = adapter?.getEntry(position) ?: return
        val rowAdapter = adapterData.adapter
        handleAdapterItem(rowAdapter, adapterData.position)
    }

    /**
     * A failed sub-section request only clears that row's spinner and cache entry. Any other
     * failure, including the main feed, shows the error view.
     */
    override fun onRequestError(error: VolleyError?) {
        super.onRequestError(error)
        val request = error?.networkResponse?.request
        if (request is SectionRequest) {
            val section = request.section()
            sectionCache.remove(section.id())
            sectionRows[section.id()]?.setLoading(false)
        } else {
            showErrorView()
        }
    }

    override fun onRequestSuccess(response: VolleyResponse<*>?, data: Any?) {
        super.onRequestSuccess(response, data)
        // The main feed replaces the stored one and triggers a full re-render. Any other payload
        // is treated as a sub-section result and matched to its row by the section id of the
        // request.
        if (data is SectionsResponse) {
            feed = data
            renderSections()
        } else {
            val request = response?.networkResponse?.request
            if (request is SectionRequest) {
                val section = request.section()
                val allSection = data as AllSection
                sectionCache[section.id()] = allSection
                val row = sectionRows[section.id()]
                row?.setSubSections(allSection.subSections())
            }
        }
    }

    /**
     * Kotlin checks these branches in order and takes the first match, so the SectionAdapter
     * branch runs only when none of the more specific types above matched.
     */
    private fun handleAdapterItem(rowAdapter: RowAdapter, position: Int) {
        when (rowAdapter) {
            is MenuGroupAdapter -> {
                val item = rowAdapter.getItem(position)
                handleMenuItem(item)
            }
            is SingleSectionAdapter -> {
                val section = rowAdapter.section()
                openSection(section, null)
            }
            is SectionGroupAdapter -> {
                val section = rowAdapter.getItem(position)
                openSection(section, null)
            }
            is LinkSectionAdapter -> {
                val section = rowAdapter.getItem(position)
                val adData = rowAdapter.adData()
                openSection(section, adData)
            }
            is SectionAdapter -> {
                val item = rowAdapter.getItem(position)
                navigationCallback?.onNavItemSelected(item)
                trackSelection(item)
            }
        }
    }

    /**
     * Deselection is ignored. Expandable sections expand in place, while plain sections navigate
     * like any other section tap.
     */
    override fun onSectionToggled(adapter: SelectableAdapter, selected: Boolean) {
        if (!selected) return
        val row = adapter as SectionRow
        val section = row.section()
        if (section.isExpandable()) {
            setCurrentSection(row)
            toggleSection(row, section)
        } else {
            openSection(section, null)
        }
    }

    private fun setCurrentSection(section: SectionRow) {
        val current = expandedSection
        // The comparison is by reference, so toggling the same row again does not collapse it
        // here.
        if (section !== current && current != null) {
            current.collapse()
        }
        expandedSection = section
    }

    private fun toggleSection(row: SectionRow, section: BottomBarSection) {
        val sectionState =
            sectionCache[section.id()]
        // No cache entry means the sub-sections are fetched and the row shows loading until
        // onRequestSuccess or onRequestError. A cached entry with no sub-sections changes nothing.
        if (sectionState == null) {
            row.setLoading(true)
            requestSection(section, section.url())
        } else if (sectionState.hasSections()) {
            val cachedRow =
                sectionRows[section.id()]
            cachedRow?.setSubSections(sectionState.subSections())
        }
    }

    override fun onMasterFeed(masterFeed: AdFetchResult) {
        // If the master feed has an empty left-nav URL, feedUrl stays empty and fetchFeed returns
        // at once, so a later master feed can still start the fetch.
        if (!TextUtils.isEmpty(feedUrl)) return
        feedUrl = masterFeed.urls().leftNavUrl()
        fetchFeed()
    }

    private fun reloadDrawer() {
        drawerController?.refresh()
        renderSections()
    }

    private fun handleMenuItem(item: NavItem?) {
        if (item == null) return
        // Any type other than the exact string "LogOut" is forwarded to the host. Both paths are
        // then tracked with the item's title.
        if ("LogOut" != item.type()) {
            val bundle = Bundle()
            bundle.putString("deeplink", item.deepLink())
            bundle.putString("type", item.type())
            navigationCallback?.onNavItemSelected(item)
        } else {
            logOut()
        }
        trackSelection(item)
    }

    private fun renderSections() {
        // The all-section data always comes from the current master feed, while the quick links
        // and groups come from the stored left-nav feed.
        if (isDetachedFromActivity || feed == null) return
        val masterFeed = SectionManager.masterFeed(requireContext())
        appUpdateAdapter?.update(masterFeed.appUpdate())
        drawerController?.refresh()
        renderAllSection(feed!!, masterFeed.allSection())
    }

    private fun logOut() {
        // Only success triggers a re-render, which drops the LogOut item because addLinkSection
        // now sees a logged-out user, and then closes the drawer.
        LocalizationHolder.logout(requireContext(), object : SsoResultCallback {
            override fun onResponse(dto: LoginDto) {}
            override fun onFailure(tilsdkExceptionDto: SdkExceptionDto) {}
            override fun onSuccess() {
                renderSections()
                close()
            }
        })
    }

    private fun fetchFeed() {
        if (TextUtils.isEmpty(feedUrl)) return
        val uriBuilder = Uri.parse(feedUrl).buildUpon()
        val region = RegionConfig.region(context)
        // The region is added as a query parameter only when one is configured; for region "abc",
        // the stored URL gets region=abc appended through the Uri builder.
        if (!TextUtils.isEmpty(region)) uriBuilder.appendQueryParameter("region", region)
        val uri = uriBuilder.toString()
        val request: Request<*> = FeedRequest(
            SectionsResponse::class.java, uri,
            { response, data -> handleResponse(response, data) }, this
        )
        Logger.debug("NAV_DEBUG", "Request Sent $uri")
        // The drawer feed is queued at high priority so it is not held behind other requests added
        // by this fragment.
        request.setPriority(Request.Priority.HIGH)
        addRequest(request)
    }

    private fun openSection(section: BottomBarSection, adData: SectionAdData?) {
        if (isDetachedFromActivity) return
        // The drawer closes first, and the host may then take over the section entirely by
        // returning true from onSectionSelected.
        close()
        val callback = navigationCallback
        if (callback != null && callback.onSectionSelected(section)) return
        trackSelection(section)
        // Tapping the section that matches the current region code means "go home". The root
        // activity just goes back, and any other activity opens home. Both happen after 400 ms so
        // the drawer can finish closing, and nothing happens if the host is already on home.
        if (ContentHelper.regionCode(activity).equals(section.id(), ignoreCase = true)) {
            val homeCallback = navigationCallback
            if (homeCallback == null || !homeCallback.isOnHome()) {
                NavigationTracker.trackRegionChange(ContentSource.LEFT_NAV)
                val padHandleDelay = 400
                rootView.postDelayed({
                    val activity = activity
                    val registry = ActivityRegistry.get(activity)
                    if (registry.rootClass().isInstance(activity)) {
                        activity?.onBackPressed()
                    } else {
                        NavigationHandler.from(activity).openHome(activity)
                    }
                }, padHandleDelay.toLong())
            }
            return
        }
        applyCityCode(section)
        // The GA path is built from the incoming ad data before the section is appended, so the
        // tapped section is not part of the path passed alongside it.
        val sectionAdData = SectionAdData.copyOf(adData)
        val gaPath = buildGaPath(sectionAdData)
        sectionAdData.append(section)
        val attr: String? = "webviewother"
        // Sections without a deep link open through the generic section route with the ad data and
        // GA path; sections with one are routed only by the link and template.
        if (TextUtils.isEmpty(section.getDeepLink())) {
            DeepLinkNavigator.openSection(activity,
                null,
                section,
                section.id(),
                null,
                pubLang,
                gaPath,
                sectionAdData,
                attr)
        } else {
            val template = section.template()
            DeepLinkNavigator.openDeepLink(activity,
                section.getDeepLink(),
                template)
        }
    }

    /**
     * Reduces a tapped item to a label. NavItem uses its title, strings are used as given, and a
     * section becomes "All Section/<name>". For the local-city section, the stored English city
     * name replaces the section name when it is set. An empty label means nothing is logged.
     */
    private fun trackSelection(sel: Any?) {
        val bundle = Bundle()
        val logInfo: String?
        var name: String?
        if (sel is NavItem) {
            logInfo = sel.title()
            name = logInfo
        } else if (sel is BottomBarSection) {
            val sectionName = sel.name()
            name = null
            if ("LocalCity-01" == sel.id()) {
                name = PreferenceHelper.prefs(activity)
                    .getString("pref_city_display_name_eng", null)
            }
            if (name == null || TextUtils.isEmpty(name)) {
                name = sectionName
            }
            logInfo = "All Section/$name"
        } else if (sel is String) {
            logInfo = sel
            name = logInfo
        } else {
            name = null
            logInfo = null
        }
        if (TextUtils.isEmpty(logInfo)) return
        AnalyticsTracker.trackEvent(activity, "LeftDrawer", "Tap", logInfo)
        // The analytics event gets the full label, while the logged bundle carries only the name,
        // for example "Delhi" rather than "All Section/Delhi" for a section named Delhi.
        bundle.putString("label", name)
        EventLogger.logEvent(
            requireContext(),
            "leftdrawer",
            bundle
        )
    }

    private fun trackManageProfile() {
        AnalyticsTracker.trackEvent(activity, "UserStatus", "ManageProfile", "LeftDrawer")
    }

    private fun requestSection(section: BottomBarSection, url: String?) {
        val request = SectionRequest(
            section, url,
            { response, data -> handleResponse(response, data) }, this)
        addRequest(request)
    }

    private fun trackTheme(theme: String) {
        AnalyticsTracker.trackEvent(activity, "Theme", "Themeselect", theme)
    }

    /**
     * The order in which adapters are added to the root is the on-screen order: header controller,
     * app update row, quick links, then the rebuilt section and link groups.
     */
    private fun setupDrawer() {
        drawerController = DrawerController(this)
        appUpdateAdapter = AppUpdateAdapter(requireContext(),
                object : AppUpdateAdapter.Listener {
                    override fun onUpdateClicked() {
                        close()
                        trackSelection("AppUpdate")
                    }
                })
        sectionAdapter = SectionAdapter()
        adapter.clear()
        val rootAdapter = CompositeAdapter()
        rootAdapter.addAdapter(drawerController)
        rootAdapter.addAdapter(appUpdateAdapter)
        rootAdapter.addAdapter(sectionAdapter)
        rootAdapter.addAdapter(adapter)
        setAdapter(rootAdapter)
    }

    /**
     * Hides the loading spinner whether or not there is an error. When the feed reports an error,
     * the header title is shown in the error text view in place of the list.
     */
    private fun showUserHeader(showError: Boolean) {
        if (isDetachedFromActivity) return
        val holder = getHolder()
        ViewUtils.hide(holder?.progressBar)
        val holder1 = getHolder()
        if (holder1 != null) {
            val text = holder1.networkErrorText
            if (text != null) {
                if (showError) {
                    val msg = SectionManager.get(activity).headerTitle()
                    text.reapplyFont()
                    text.text = msg
                    ViewUtils.show(text)
                } else {
                    ViewUtils.hide(text)
                }
            }
        }
    }

    /**
     * An already showing dialog is dismissed and replaced, so repeated login taps leave a single
     * dialog. It has no title, is indeterminate and cannot be cancelled by the user. Any exception
     * while showing it is swallowed, leaving no dialog.
     */
    private fun showProgress(msg: String?) {
        try {
            if (progressDialog != null && progressDialog!!.isShowing) {
                progressDialog?.dismiss()
                progressDialog = null
            }
            val styledText: SpannableString = DialogMessages.styledText(activity, msg)
            progressDialog = ProgressDialog.show(
                activity,
                "",
                styledText,
                true,
                false
            )
        } catch (ignored: Exception) {
        }
    }

    /**
     * A feed with an error stops before the quick links and groups are touched, so rows from an
     * earlier render stay in place.
     */
    private fun renderAllSection(feed: SectionsResponse, all: AllSection) {
        showUserHeader(feed.hasError())
        if (feed.hasError()) {
            return
        }
        sectionAdapter?.setItems(padItems(feed.quickLinks()))
        // Clearing before the rebuild keeps repeated renders, such as after a profile change or
        // logout, from stacking duplicate groups.
        adapter.clear()
        if (feed.groups().size <= 0) return
        for (data in feed.groups()) {
            // A group flagged as all-sections expands into the section lists from the master feed.
            // Every other group becomes a menu of its own items.
            if (data.isAllSections()) addSectionGroups(all)
            else addLinkSection(data)
        }
    }

    /**
     * The local-city section carries the stored city code when one exists. Every section opened
     * from here is also marked as opened from the drawer.
     */
    private fun applyCityCode(section: BottomBarSection) {
        if ("LocalCity-01" == section.id()) {
            val code = PreferenceHelper.
            prefs(activity).
                getString("pref_city_code", null)
            if (code != null && !TextUtils.isEmpty(code)) section.setCityCode(code)
        }
        section.setOpenedFromDrawer(true)
    }

    /**
     * The first half of the split goes into one flat group. The second half becomes one expandable
     * row per section, registered in sectionRows for sub-section loading. A divider always follows
     * the first block, and another follows the rows only if there are any.
     */
    private fun addSectionGroups(all: AllSection) {
        val leftDrawerSections = splitSections(all)
        if (leftDrawerSections.first.isNotEmpty()) {
            val sectionGroupAdapter: ListItemsAdapter<BottomBarSection> = SectionGroupAdapter()
            sectionGroupAdapter.setItems(leftDrawerSections.first)
            adapter.addAdapter(sectionGroupAdapter)
        }
        adapter.addAdapter(DividerRow())
        if (leftDrawerSections.second.isNotEmpty()) {
            for (section in leftDrawerSections.second) {
                val row =
                    SectionRow(section, this)
                adapter.addAdapter(row)
                sectionRows[section.id()] = row
            }
            adapter.addAdapter(DividerRow())
        }
    }

    private fun addLinkSection(group: SectionGroup) {
        // LogOut items are kept only for a logged-in user (type matched case-insensitively); all
        // other items are kept as they are.
        val filteredItems = ArrayList<NavItem>()
        for (item in group.items()) {
            val type = item.type()
            if ("LogOut".equals(type, ignoreCase = true)) {
                if (SsoManager.get(activity).isLoggedIn()) {
                    filteredItems.add(item)
                }
            } else {
                filteredItems.add(item)
            }
        }
        val menuAdapter: ListItemsAdapter<NavItem> = MenuGroupAdapter(5)
        adapter.addAdapter(menuAdapter)
        menuAdapter.setItems(filteredItems)
    }

    /**
     * The field is not cleared here; showProgress replaces the reference the next time a dialog is
     * shown.
     */
    private fun dismissProgress() {
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog?.dismiss()
        }
    }

    /**
     * Hidden sections and "Home-Btm-01" are dropped. Categories 1 and 2 go to the first list and
     * all other categories to the second. For region code X and visible sections A (category 1), X
     * (category 2) and B (category 3), the result is ([X, A], [B]).
     */
    private fun splitSections(allSection: AllSection): Pair<List<BottomBarSection>, List<BottomBarSection>> {
        val dynamicSections = ArrayList<BottomBarSection>()
        val staticSections = ArrayList<BottomBarSection>()
        val regionCode = ContentHelper.regionCode(context)
        val sections = allSection.sections()
        for (section in sections) {
            if (section.isHidden()) {
                continue
            }
            val category = section.category()
            when (category) {
                1, 2 -> {
                    val code = section.id()
                    if (code == "Home-Btm-01") {
                        continue
                    }
                    // The current home section goes first.
                    if (code.equals(regionCode, ignoreCase = true)) {
                        dynamicSections.add(0, section)
                    } else {
                        dynamicSections.add(section)
                    }
                }
                3 -> staticSections.add(section)
                else -> staticSections.add(section)
            }
        }
        return Pair(dynamicSections, staticSections)
    }

    /**
     * Passes the fixed prefix "LeftDrawer/All Section" and the ad data's own GA path to
     * StringUtils.appendStrings, with "/" as the separator.
     */
    private fun buildGaPath(sectionAdData: SectionAdData): String {
        return StringUtils.appendStrings("/", "LeftDrawer" + "/" + "All Section", sectionAdData.getGaPath("/"))
    }

    /**
     * The holder is always created by createHolder as a NavViewHolder, so the narrowed cast
     * matches.
     */
    override fun getHolder(): NavViewHolder? {
        return super.getHolder() as NavViewHolder?
    }

    inner class NavViewHolder(fragmentView: View, recyclerViewId: Int) :
        BaseListFragment.Holder(fragmentView, recyclerViewId) {

        /**
         * Both views may be missing from the layout; every caller handles them as nullable.
         */
        val networkErrorText: LanguageFontTextView? = fragmentView.findViewById(R.id.network_error_text)

        val progressBar: View? = fragmentView.findViewById(R.id.progressbar)

        /**
         * A vertical grid of 10 spans whose per-row span sizes come from the composite adapter's
         * span lookup, built for that span count.
         */
        override fun createLayoutManager(context: Context): RecyclerView.LayoutManager {
            val layoutManager =
                GridLayoutManager(context, 10, RecyclerView.VERTICAL, false)
            layoutManager.spanSizeLookup =
                spanLookup().lookup(layoutManager.spanCount)
            return layoutManager
        }
    }

    companion object {
        // Pads the list with empty items up to a multiple of five.
        private fun padItems(tmpItems: ArrayList<NavItem>): ArrayList<NavItem> {
            val elements = tmpItems
            val len = elements.size
            // An empty list is returned as it is. Otherwise padding goes onto a copy, so the
            // feed's own list is not changed.
            if (len == 0) return tmpItems
            val paddedList =
                ArrayList(elements)
            // For 7 quick links, 7 % 5 is 2, so 3 blank NavItems are added and the result holds
            // 10. For 10 links nothing is added.
            val remaining = len % 5
            if (remaining != 0) {
                val padRemaining = 5 - remaining
                for (i in 0 until padRemaining) {
                    paddedList.add(NavItem())
                }
            }
            return paddedList
        }
    }
}
