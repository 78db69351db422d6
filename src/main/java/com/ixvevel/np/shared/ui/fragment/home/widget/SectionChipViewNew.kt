/*
 * A horizontal chip strip that stays hidden until it is given chips, with taps passed to a lambda
 * held by the adapter. initRecyclerView builds the list once and skips setup while a layout
 * manager exists. clearAdapter drops the adapter and layout manager, so a later initRecyclerView
 * builds a fresh adapter with a new callback. updateChips fills the adapter and shows the strip.
 */
package com.ixvevel.np.shared.ui.fragment.home.widget

import adapters.SectionChipsAdapter
import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixvevel.np.shared.R
import sections.BottomBarSection
import utils.ViewUtils

class SectionChipViewNew(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private lateinit var recyclerView: RecyclerView
    private var sectionChipsAdapter: SectionChipsAdapter? = null

    private fun initViews() {
        if (::recyclerView.isInitialized) {
            return
        }
        recyclerView = findViewById(R.id.sectionChipsRecycleView)
        ViewUtils.hide(this)
    }

    fun initRecyclerView(onSectionChipItemClick: (BottomBarSection) -> Unit) {
        initViews()
        if (recyclerView.layoutManager != null) {
            return
        }
        val linearLayoutManager = LinearLayoutManager(context,
            RecyclerView.HORIZONTAL, false)
        recyclerView.layoutManager = linearLayoutManager
        sectionChipsAdapter = SectionChipsAdapter(onSectionChipItemClick)
        recyclerView.adapter = sectionChipsAdapter
    }

    fun clearAdapter() {
        sectionChipsAdapter = null
        // The guard avoids reading the lateinit list before initViews has run, which would throw.
        if (::recyclerView.isInitialized) {
            recyclerView.adapter = null
            recyclerView.layoutManager = null
        }
    }

    fun updateChips(list: List<BottomBarSection>?) {
        // A null or empty list leaves the current chips and visibility in place.
        if (list.isNullOrEmpty()) {
            return
        }
        // After clearAdapter, or before initRecyclerView, the adapter is null, so the chips are
        // ignored.
        sectionChipsAdapter?.let {
            it.setChips(list)
            ViewUtils.show(this)
        }
    }
}
