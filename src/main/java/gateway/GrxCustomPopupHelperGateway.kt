package gateway

/**
 * Shows the in-app campaign popups of a project when the app comes to the foreground.
 */
interface GrxCustomPopupHelperGateway {
    fun showCustomPopups(projectId: String)
}
