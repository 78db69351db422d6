/*
 * A horizontal strip of section chips that starts hidden and appears only once items arrive.
 * initRecyclerView must run before updateSections: it finds the list view, hides the strip and
 * creates the adapter that updateSections later fills and reveals.
 */
package com.ixvevel.np.shared.ui.fragment.home.widget

import adapters.SubSectionItemsAdapter
import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixvevel.np.shared.R
import sections.BottomBarSection
import utils.ViewUtils

class SectionChipView(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private lateinit var recyclerView: RecyclerView
    private var subSectionItemsAdapter: SubSectionItemsAdapter? = null

    private fun initViews() {
        // The guard makes the lookup and the initial hide run once, so later calls leave
        // visibility as updateSections set it.
        if (::recyclerView.isInitialized) {
            return
        }
        recyclerView = findViewById(R.id.sectionChipsRecycleView)
        ViewUtils.hide(this)
    }

    fun initRecyclerView(onRecyclerItemClickListener: RecyclerView.u_2?) {
        initViews()
        // A layout manager that is already set marks the list as configured, so repeated calls
        // keep the first listener and adapter.
        if (recyclerView.layoutManager != null) {
            return
        }
        val linearLayoutManager = LinearLayoutManager(context,
            RecyclerView.HORIZONTAL, false)
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.setOnRecyclerItemClickListener(onRecyclerItemClickListener)
        subSectionItemsAdapter = SubSectionItemsAdapter(R.layout.subsection_item_layout)
        recyclerView.adapter = subSectionItemsAdapter
    }

    fun updateSections(list: List<BottomBarSection>?) {
        // A null or empty list changes nothing, and earlier items and visibility stay as they
        // were.
        if (list.isNullOrEmpty()) {
            return
        }
        // Before initRecyclerView the adapter is null, so the items are dropped and the strip
        // stays hidden.
        subSectionItemsAdapter?.let {
            it.setItems(list)
            ViewUtils.show(this)
        }
    }
}
