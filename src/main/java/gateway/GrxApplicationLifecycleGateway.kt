/*
 * Declares a single init call that takes a project id.
 */
package gateway

interface GrxApplicationLifecycleGateway {
    fun init(projectId: String)
}
