package translations

/** The texts and bounds of the section picker, from the publication's translations. */
class SelectiveNewsText(
    val descriptionText: String?,
    val settingsChangeText: String?,
    val doneText: String?,
    val minSelection: Int,
    val maxSelection: Int,
    val minSelectionMessage: String?,
    val maxSelectionMessage: String?
)
