package loader

/** Told by a story page view when its page is ready to be shown. */
interface StoryPageLoader {
    fun onPageReady(pageIndex: Int)
}
