// Stand-in for lolodev.permissionswrapper (a runtime-permission library, not served by any registry
// here): the callback the app hands to PermissionWrapper.
package lolodev.permissionswrapper.callback;

public interface OnRequestPermissionsCallBack {
    void onGrant();

    void onDenied(String permission);
}
