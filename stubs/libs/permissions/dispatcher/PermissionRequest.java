// Stand-in for PermissionsDispatcher's PermissionRequest (library not served): what a rationale
// dialog calls to go on to the system prompt or to give up.
package permissions.dispatcher;

public interface PermissionRequest {

    void proceed();

    void cancel();
}
