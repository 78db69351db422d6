/*
 * Single-method interface, so a Kotlin lambda can implement it.
 */
package callback

fun interface PermissionCallback {
    fun onPermissionHandled()
}
