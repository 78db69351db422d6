package model

/** A web story: its pages in order, and whether they advance on their own. */
class DetailModel(
    val detailItems: List<DetailItem> = emptyList(),
    val isAutoPlay: Boolean = false
) {
    val isEmpty: Boolean
        get() = detailItems.isEmpty()
}
