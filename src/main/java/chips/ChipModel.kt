package chips

import sections.BottomBarSection

/** The sections the reader picks from, by key, in the order they show. */
class ChipModel(val sections: Map<String, BottomBarSection>) {

    /** The saved keys that are still sections here; null when nothing was saved. */
    fun resolveSelection(saved: Set<String>?): Set<String>? {
        if (saved == null) return null
        val keys = sections.values.mapNotNull { it.sectionKey }.toSet()
        return saved.filterTo(LinkedHashSet()) { it in keys }
    }
}
