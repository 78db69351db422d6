/*
 * Checks that removeTillFound removes list items through the first match and returns it, and that
 * a miss returns null and removes nothing.
 */
package `in`.slike.player.v3

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ExtentionsKtTest {

    @Test
    fun removeTillFoundDropsTheItemsUpToTheMatch() {
        val list = arrayListOf(1, 2, 3, 4)
        assertEquals(3, list.removeTillFound { it == 3 })
        assertEquals(listOf(4), list)
        assertNull(list.removeTillFound { it == 9 })
        assertEquals(listOf(4), list)
    }
}
