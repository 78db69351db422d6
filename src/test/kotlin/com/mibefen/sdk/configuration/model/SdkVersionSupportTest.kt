/*
 * Tests how SdkVersionSupport turns a network version and a min–max range into an adapter status.
 * It also tests how updateMinMaxVersions widens the maximum only for the matching MibeFen version
 * and only upward.
 */
package com.mibefen.sdk.configuration.model

import com.mibefen.sdk.engine.AdSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import p.haeg.w.AdapterMismatchInfo

@RunWith(RobolectricTestRunner::class)
class SdkVersionSupportTest {
    @Test
    fun networkVersionOutsideTheRangeIsAMismatchUntilTheRangeWidens() {
        // With no maximum given, maxVersion starts equal to the minimum 21.0.0, so 22.1.0 lies
        // outside the range.
        val support = SdkVersionSupport(AdSdk.GAM, "22.1.0", "2.13.3", "21.0.0")
        assertEquals("21.0.0", support.maxVersion)
        assertEquals(AdapterStatus.VERSION_MISMATCH, support.adapterStatus)
        // The range is rendered as "min - max", here "21.0.0 - 21.0.0".
        val mismatch = AdapterMismatchInfo(AdSdk.GAM, "22.1.0", "2.13.3", "21.0.0 - 21.0.0")
        assertEquals(mismatch, support.adapterMismatchInfo)

        // versions for another MibeFen version, and empty ones, change nothing
        support.updateMinMaxVersions("2.14.0", "23.0.0")
        support.updateMinMaxVersions("2.13.3", "")
        assertEquals(AdapterStatus.VERSION_MISMATCH, support.adapterStatus)

        // the range widens to 22.10.0, which orders above 22.9.0
        support.updateMinMaxVersions("2.13.3", "22.10.0")
        assertEquals("22.10.0", support.maxVersion)
        assertEquals(AdapterStatus.COMPLETE, support.adapterStatus)
        // The mismatch info built earlier is kept even after the status becomes COMPLETE.
        assertEquals(mismatch, support.adapterMismatchInfo)
        // A lower maximum never shrinks the range, and the parts compare as numbers, so 22.9.0
        // ranks below 22.10.0.
        support.updateMinMaxVersions("2.13.3", "22.9.0")
        assertEquals("22.10.0", support.maxVersion)
    }

    @Test
    fun noStatusWithoutAMinimumVersion() {
        // An empty minimum leaves adapterStatus null instead of producing a status.
        assertNull(SdkVersionSupport(AdSdk.GAM, "22.1.0", "2.13.3", "").adapterStatus)
    }
}
