// Stand-in for com.insigmainc.permissionutil.CPCallback (permission helper library, not served).
package com.insigmainc.permissionutil;

/**
 * Answer of {@link CheckPermission}: isGranted once every permission is granted, onStopApp when
 * the user refuses them.
 */
public interface CPCallback {

    void isGranted();

    void onStopApp();
}
