package managers

import sections.BottomBarSection

/** What the master feed says about sections: the app's settings and the known sections. */
class MasterData {
    val config = Config()
    val sectionStore = SectionStore()

    class Config {
        /** Whether home shows the section tabs. */
        var isSectionTabEnabled = false
    }
}

/** The sections of the master feed by id. */
class SectionStore {
    private val sections = LinkedHashMap<String, BottomBarSection>()

    fun findSection(id: String): BottomBarSection? = sections[id]

    fun putSection(section: BottomBarSection) {
        sections[section.sectionId] = section
    }
}
