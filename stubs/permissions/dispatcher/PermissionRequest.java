// Stand-in for PermissionsDispatcher PermissionRequest: a pending request the rationale can resume or cancel.
package permissions.dispatcher;

public interface PermissionRequest {
    void proceed();

    void cancel();
}
