package config

/**
 * The notification-permission popup as configured for the project; disabled when none is saved.
 */
data class PermissionPopupConfig(
    val enabled: Boolean = false,
    val title: String? = null,
    val message: String? = null,
    val allowButtonText: String? = null,
    val laterButtonText: String? = null,
    val backgroundColor: String? = null
)
