/*
 * Builds a tab strip from the app's ordered section ids and turns tab taps into navigation.
 * populateTabs hides the parent view when the config turns tabs off. Otherwise it adds one custom
 * tab for each usable section and stores the section id as the title's tag. Selecting or
 * reselecting a tab reads that tag back. The home id goes back to the home screen after a short
 * delay, and any other id opens its section directly or through its deep link.
 */
package com.ixvevel.np.shared.ui.fragment.home.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.google.android.material.tabs.TabLayout
import com.ixvevel.np.shared.R
import com.ixvevel.np.shared.ui.rippleEffect.RippleAnimationView
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView
import helpers.ContentHelper
import zo.DeepLinkNavigator
import images.ImageLoader
import managers.ActionResolver
import managers.SectionListProvider
import managers.SectionManager
import navigation.NavigationHandler
import app.ActivityRegistry
import utils.ViewUtils

class SectionTabLayout(context: Context, attrs: AttributeSet?) : TabLayout(context, attrs),
    TabLayout.OnTabSelectedListener {

    fun populateTabs() {
        val masterData = SectionManager.getMasterData(context)
        if (!masterData.config.isSectionTabEnabled) {
            (this.parent as View).visibility = View.GONE
            return
        } else {
            (this.parent as View).visibility = View.VISIBLE
        }
        // Tab order follows this id list. An id with no stored section, an empty sectionId or the
        // hidden flag gets no tab.
        val sections = SectionListProvider.getInstance(context).getSectionIds(context)
        for (id in sections) {
            val sectionData = masterData.sectionStore.findSection(id)
            if (sectionData != null && !TextUtils.isEmpty(sectionData.sectionId)
                    && !sectionData.isHidden) {
                val tab = newTab()
                tab.setCustomView(R.layout.home_tab_item)
                val customView = tab.customView
                val dot: RippleAnimationView? = customView?.findViewById(R.id.tabRedDot)
                val image: ImageView? = customView?.findViewById(R.id.tabImage)
                // Unlike dot and image, the title is force-cast, so home_tab_item must contain
                // tabTitle or this line throws.
                val title = customView?.findViewById<LanguageFontTextView>(R.id.tabTitle) as LanguageFontTextView
                // The dot is shown and animated only when the section enables it and has unread
                // content; otherwise it is hidden with its animation stopped.
                if (sectionData.isRedDotEnabled && ContentHelper.hasUnreadContent(context, sectionData)) {
                    ViewUtils.show(dot)
                    dot?.setAnimating(true)
                } else {
                    ViewUtils.hide(dot)
                    dot?.setAnimating(false)
                }
                // The image starts hidden so that only the image branch reveals it.
                image?.visibility = GONE
                // Sections of type 20 show an image instead of a title
                if (image != null && sectionData.type == 20) {
                    title.visibility = GONE
                    image.visibility = VISIBLE
                    ImageLoader.loadSectionIcon(image, sectionData)
                } else {
                    // Text tabs get a fixed 15sp size and have all compound drawables cleared.
                    title.text = sectionData.displayName
                    title.reapplyFont()
                    title.textSize = 15f
                    title.compoundDrawablePadding = 0
                    title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                }
                // Image tabs are tagged too, because the hidden title view still carries the id
                // that handleTabSelection reads.
                title.tag = sectionData.sectionId
                // Tabs are added unselected and the listener is registered after the loop, so
                // building tabs triggers no navigation.
                addTab(tab, false)
            }
        }

        addOnTabSelectedListener(this)
    }

    private fun handleTabSelection(tab: TabLayout.Tab?) {
        val titleTextView: LanguageFontTextView? = tab?.customView?.findViewById<LanguageFontTextView?>(R.id.tabTitle)
        val id = titleTextView?.tag
        // A tab whose title has no String tag is ignored.
        if (id !is String) {
            return
        }
        // The home tab leads back to the home screen instead of opening a section
        if (id == "Home-01") {
            postGoBack()
        } else {
            // An id that no longer resolves to a section does nothing.
            val predator = SectionManager.getSectionStore(context).findSection(id) ?: return
            val hrv = ActionResolver.getInstance(context)
            // Without a deep link the section opens through openSection with the resolver and the
            // fixed "webviewother" value; with one, the deep link opens under the section's name.
            if (TextUtils.isEmpty(predator.deepLink)) {
                DeepLinkNavigator.openSection(context,
                    null,
                    predator,
                    predator.sectionId,
                    null,
                    hrv,
                    null,
                    null,
                    "webviewother")
            } else {
                DeepLinkNavigator.openDeepLink(context, predator.deepLink, predator.sectionName)
            }
        }
    }

    private fun postGoBack() {
        // goBack runs 100 ms later from the view's queue instead of inside the selection callback.
        postDelayed({
            goBack(this@SectionTabLayout)
        }, 100)
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        handleTabSelection(tab)
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        //nothing to be done here
    }

    /**
     * Reselecting repeats the selection action, so tapping the current tab navigates again.
     */
    override fun onTabReselected(tab: TabLayout.Tab?) {
        handleTabSelection(tab)
    }

    companion object {

        /**
         * A static helper that takes the layout only to reach its context.
         */
        private fun goBack(tabLayout: SectionTabLayout) {
            val context = tabLayout.context
            // When no activity is behind the context, nothing happens.
            val activity = ViewUtils.findActivity(context) ?: return
            val appSettings = ActivityRegistry.getInstance(activity)

            val clazz = appSettings.homeActivityClass
            // On the home activity the back action is used; from any other activity the home
            // screen is opened through NavigationHandler.
            if (clazz.isInstance(activity)) {
                activity.onBackPressed()
            } else {
                NavigationHandler.getInstance(activity).openHome(activity)
            }
        }
    }
}
