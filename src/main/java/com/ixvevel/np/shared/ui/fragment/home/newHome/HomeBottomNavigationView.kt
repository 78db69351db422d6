/*
 * Drives a bottom navigation bar with five fixed slots inflated from a layout. setSections stores
 * the section list, fills and shows one slot per section up to five, and hides the rest.
 * updateBarAt renders a slot's title, text color and Glide-loaded icon, choosing them from the
 * current theme and from whether the slot equals selectedIndex. setSelectedIndex and
 * refreshMarkedBars redraw only the affected slots through refreshBars. Callers must run
 * setSections first: selection and hint methods read bottomBarData, and updateBriefsHint
 * dereferences it with !! when the bar is visible.
 */
package com.ixvevel.np.shared.ui.fragment.home.newHome

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.request.RequestOptions
import com.ixvevel.np.shared.R
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView
import home.HomeFragment
import preferences.AppPreferences
import sectionhelper.SectionUtils
import sections.BottomBarSection
import managers.ThemeHolder
import utils.ViewUtils

class HomeBottomNavigationView(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs) {
    private val lazyBottomBars = lazy {
        intArrayOf(
            R.id.first_bottom_bar,
            R.id.second_bottom_bar,
            R.id.third_bottom_bar,
            R.id.forth_bottom_bar,
            R.id.fifth_bottom_bar
        )
    }
    private var bottomBarData: List<BottomBarSection>? = null
    /**
     * -1 means nothing is selected; updateBarAt skips negative indexes.
     */
    private var selectedIndex = -1
    private fun bindBarItem(index: Int, clickListener: View.OnClickListener) {
        val barView = findViewById<View>(lazyBottomBars.value[index])
        ViewUtils.show(barView)
        // The index and sectionId are stored as view tags so the shared click listener can tell
        // which bar was tapped.
        barView.setTag(R.id.epaper_tag_key, index)
        barView.setTag(R.id.epaper_tag_value, bottomBarData!![index].sectionId)
        barView.setOnClickListener(clickListener)
    }

    private fun getSectionText(
        bottomBarSection: BottomBarSection,
        theme: Int,
        isSelected: Boolean
    ): String? {
        // Returns an icon URL, not text. A selected bar uses selectedIconUrl in any theme, and
        // theme 1 picks the dark URL for unselected bars.
        return if (isSelected) bottomBarSection.selectedIconUrl else when (theme) {
            1 -> bottomBarSection.darkIconUrl
            else -> bottomBarSection.defaultIconUrl
        }
    }

    private fun getIconRes(theme: Int, isSelected: Boolean): Int {
        return if (isSelected) R.drawable.btm_news_selected else when (theme) {
            1 -> R.drawable.btm_news_dark
            else -> R.drawable.btm_news_default
        }
    }

    /**
     * The selected color is the same in both themes; only the unselected color depends on theme 1.
     */
    private fun getTextColorHex(theme: Int, isSelected: Boolean): String {
        return when (theme) {
            1 -> if (isSelected) "#ed1c24" else "#979897"
            else -> if (isSelected) "#ed1c24" else "#6a6c6a"
        }
    }

    private fun setupBottomBars(clickListener: View.OnClickListener) {
        if (bottomBarData == null)
            return

        val theme = ThemeHolder.getCurrentTheme(context)
        val textViewIds = bottomBarTexts
        val imageViewIds = bottomBarIcons
        // Iterates the five slots, not the sections, so any section past the fifth is never shown.
        for (index in lazyBottomBars.value.indices) {
            if (index < bottomBarData!!.size) {
                updateBarAt(theme, imageViewIds, textViewIds, index)
                bindBarItem(index, clickListener)
            } else {
                val barView = findViewById<View>(lazyBottomBars.value[index])
                ViewUtils.hide(barView)
                // Hidden slots lose their listener so a stale one cannot fire for a missing
                // section.
                barView.setOnClickListener(null)
            }
        }
    }

    private fun updateBarAt(
        theme: Int,
        imageViewIds: IntArray,
        textViewIds: IntArray,
        index: Int
    ) {
        // The negative check absorbs the -1 previous index passed on the first setSelectedIndex
        // call. Indexes at or past the list size are not checked here.
        if (bottomBarData == null || index < 0 || context == null)
            return
        val bottomBarSection = bottomBarData!![index]
        val selected = index == selectedIndex
        val textRes = getSectionText(bottomBarSection, theme, selected)
        val textView = findViewById<LanguageFontTextView>(textViewIds[index])
        textView.reapplyFont()
        textView.text = SectionUtils.getSectionTitle(context, bottomBarSection)
        textView.setTextColor(Color.parseColor(getTextColorHex(theme, selected)))
        val imageRes = getIconRes(theme, selected)
        // The bundled drawable is both the placeholder and the error image, so a slow or failed
        // URL load still shows a themed icon.
        val requestOptions = RequestOptions().placeholder(imageRes)
            .priority(Priority.IMMEDIATE)
            .error(imageRes)
        val imageView = findViewById<ImageView>(imageViewIds[index])
        Glide.with(context)
            .load(textRes).apply(requestOptions)
            .into(imageView)

    }

    /**
     * The theme and view-id arrays are looked up once, then shared by every index in the call.
     */
    private fun refreshBars(vararg updateIndexes: Int) {
        if (updateIndexes.isEmpty())
            return

        val theme = ThemeHolder.getCurrentTheme(context)
        val textViewIds = bottomBarTexts
        val imageViewIds = bottomBarIcons
        for (index in updateIndexes) {
            updateBarAt(theme, imageViewIds, textViewIds, index)
        }
    }

    private val bottomBarIcons: IntArray
        get() {
            return intArrayOf(
                R.id.first_bottom_bar_icon,
                R.id.second_bottom_bar_icon,
                R.id.third_bottom_bar_icon,
                R.id.forth_bottom_bar_icon,
                R.id.fifth_bottom_bar_icon
            )
        }

    private val bottomBarTexts: IntArray
        get() {
            return intArrayOf(
                R.id.first_bottom_bar_text,
                R.id.second_bottom_bar_text,
                R.id.third_bottom_bar_text,
                R.id.forth_bottom_bar_text,
                R.id.fifth_bottom_bar_text
            )
        }

    /**
     * An empty list hides the whole bar. Otherwise the slots are bound before the bar is shown.
     */
    fun setSections(
        bottomBarData: List<BottomBarSection>,
        clickListener: View.OnClickListener
    ) {
        this.bottomBarData = bottomBarData
        if (bottomBarData.isEmpty())
            ViewUtils.hide(this)
        else {
            setupBottomBars(clickListener)
            ViewUtils.show(this)
        }
    }

    fun selectSection(bottomBarSection: BottomBarSection, homeFragment: HomeFragment): Boolean {
        if (bottomBarData == null)
            return false
        for ((index, barItem) in bottomBarData!!.withIndex()) {
            // The match ignores case, and the first matching section wins. The method returns
            // false when no data is set or nothing matches.
            if (bottomBarSection.sectionId.equals(barItem.sectionId, ignoreCase = true)) {
                selectBarAt(index, homeFragment)
                return true
            }
        }
        return false
    }

    /**
     * The actual selection is delegated to the fragment with the slot's view; a null fragment
     * makes this a no-op.
     */
    fun selectBarAt(selectedIndex: Int, homeFragment: HomeFragment?) {
        homeFragment?.let {
            val v = findViewById<View>(lazyBottomBars.value[selectedIndex])
            homeFragment.selectBottomBar(v, false)
        }
    }

    /**
     * The preference is written as false unless the bar is visible and the first "Briefs-01" slot
     * reports through showBriefsHint that its hint is shown. A hidden bar always writes false.
     */
    fun updateBriefsHint() {
        var showBriefHint = true
        if (visibility == View.VISIBLE) {
            for ((index, barItem) in bottomBarData!!.withIndex()) {
                if (barItem.sectionId == "Briefs-01") {
                    if (SectionUtils.showBriefsHint(
                            context,
                            findViewById(lazyBottomBars.value[index])
                        )
                    ) {
                        showBriefHint = false
                    }
                    break
                }
            }
            if (!showBriefHint)
                return
        }
        AppPreferences.getInstance(context)
            .putBoolean(ViewUtils.getPreferenceKey(context), false)
    }

    fun refreshMarkedBars() {
        // A local copy lets the null check smart-cast for the loop.
        val barData = bottomBarData
        if (barData.isNullOrEmpty())
            return
        for ((index, barItem) in barData.withIndex()) {
            if (SectionUtils.needsRefresh(barItem)) {
                refreshBars(index)
            }
        }
    }

    fun setSelectedIndex(selectedIndex: Int) {
        // The new index is stored before redrawing so the new bar renders as selected.
        val previousIndex = this.selectedIndex
        this.selectedIndex = selectedIndex
        // Redrawing the previous index as well clears its selected look.
        this.refreshBars(previousIndex, selectedIndex)
    }

    fun getSelectedIndex() = selectedIndex

    /**
     * Attaching the inflated layout to this view is what lets the findViewById calls above resolve
     * the slot ids.
     */
    init {
        LayoutInflater.from(context)
            .inflate(R.layout.home_bottom_bar_nav, this, true)
    }
}
