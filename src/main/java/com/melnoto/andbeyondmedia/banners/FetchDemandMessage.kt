/*
 * Builds a status text of both demand flags, reading the shared refs only when invoked, so it
 * shows their current values.
 */
package com.melnoto.andbeyondmedia.banners

import kotlin.jvm.internal.Ref

internal class FetchDemandMessage(
    private val apsAvailable: Ref.BooleanRef,
    private val prebidAvailable: Ref.BooleanRef
): () -> String {
    override fun invoke(): String {
        return "Fetch Demand with aps : ${apsAvailable.element} and with prebid : ${prebidAvailable.element}"
    }
}
