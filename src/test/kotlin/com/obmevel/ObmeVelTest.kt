/*
 * Checks that ObmeVel.getAllData reads the default locale on every call rather than caching it, by
 * switching the default between two calls. The teardown restores the starting locale so later
 * tests see the usual default.
 */
package com.obmevel

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ObmeVelTest {
    /**
     * Captured at construction, before any test changes the default.
     */
    private val locale = Locale.getDefault()

    @After
    fun tearDown() = Locale.setDefault(locale)

    @Test
    fun allDataIsReadAnewOnEachCall() {
        val app = RuntimeEnvironment.getApplication()
        Locale.setDefault(Locale.FRANCE)
        assertEquals("fr-FR", (ObmeVel.getAllData(app) as Map<*, *>)["locale"])
        Locale.setDefault(Locale.JAPAN)
        assertEquals("ja-JP", (ObmeVel.getAllData(app) as Map<*, *>)["locale"])
    }
}
