/*
 * Builds, when invoked, a text of a refresh attempt: the active count, the unfilled flag (shown as
 * retrying) and the instant-refresh flag.
 */
package com.melnoto.andbeyondmedia.banners

internal class RefreshOpportunityMessage(private val active: Int,
                                         private val unfilled: Boolean,
                                         private val instantRefresh: Boolean): () -> String {
    override fun invoke(): String {
        return "Trying opportunity: active = $active, retrying = $unfilled, instant = $instantRefresh"
    }
}
