package translations

/** The publication's translated texts that the screens show. */
class Translations {
    var selectiveNewsText: SelectiveNewsText? = null
}
