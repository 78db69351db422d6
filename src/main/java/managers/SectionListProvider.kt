package managers

import android.content.Context

/** The ids of the sections home shows as tabs, in order, as the master feed lists them. */
class SectionListProvider private constructor() {
    private val sectionIds = ArrayList<String>()

    fun getSectionIds(context: Context): Iterable<String> = ArrayList(sectionIds)

    fun setSectionIds(ids: List<String>) {
        sectionIds.clear()
        sectionIds.addAll(ids)
    }

    companion object {
        private val instance = SectionListProvider()

        @JvmStatic
        fun getInstance(context: Context): SectionListProvider = instance
    }
}
